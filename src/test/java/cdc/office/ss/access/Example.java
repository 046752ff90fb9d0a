/*
 * Writes two small sheets to the file named by the first argument with the Jackcess writer, then
 * prints what each of the two parsers reports for that file, one header row per sheet.
 */
package cdc.office.ss.access;

import cdc.office.ss.SheetParserFactory;
import cdc.office.ss.WorkbookKind;
import cdc.office.ss.WorkbookWriterFactory;
import cdc.office.ss.WorkbookWriterFeatures;
import cdc.office.tables.TableSection;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;

/**
 * Writes a workbook of two sheets to the Access file named on the command line, then reads it back
 * with both parsers and prints each table and row.
 */
public final class Example {
    private Example() {
    }

    public static void main(String... args) throws IOException {
        // Needs at least one argument; with none, this line throws.
        final File file = new File(args[0]);
        try (final JackcessWorkbookWriter writer =
                new JackcessWorkbookWriter(file, new WorkbookWriterFeatures(), new WorkbookWriterFactory())) {
            writer.beginSheet("Fruits");
            writer.beginRow(TableSection.HEADER).addCell("Name").addCell("Price").addCell("Picked");
            writer.beginRow(TableSection.DATA).addCell("Apple").addCell(1.5).addCell(LocalDate.of(2026, 9, 1));
            // addEmptyCell leaves Pear's Picked cell empty.
            writer.beginRow(TableSection.DATA).addCell("Pear").addCell(2.25).addEmptyCell();
            // Sheet and column names hold spaces, and the parsers must read them back as table and
            // column names.
            writer.beginSheet("Stock Levels");
            writer.beginRow(TableSection.HEADER).addCell("Fruit Name").addCell("Count");
            writer.beginRow(TableSection.DATA).addCell("Apple").addCell(12);
        }
        final SheetParserFactory factory = new SheetParserFactory();
        // The kind comes from the file extension, in any case; a name ending in neither .accdb nor
        // .mdb gives null here.
        final WorkbookKind kind = WorkbookKind.from(file);
        System.out.println("Jackcess:");
        // No limit on data rows, so each parser prints every table and row in full.
        new JackcessSheetParser(factory, kind).parse(file, null, 1, new TextHandler(System.out::println, Integer.MAX_VALUE));
        System.out.println("UCanAccess:");
        new UCanAccessSheetParser(factory, kind).parse(file, null, 1, new TextHandler(System.out::println, Integer.MAX_VALUE));
    }
}
