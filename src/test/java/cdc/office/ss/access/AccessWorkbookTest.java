/*
 * Round-trips Access files through two writers and two parsers. writeSample fills any
 * AccessWorkbookWriter with the same two sheets, and parse reads a file back through a
 * TextHandler. parse checks the table and header calls against STRUCTURE and the 150 numbered
 * rows, then returns the handler so that each test can check the first two data rows against the
 * classes its parser hands back. Further tests read one named table until the handler stops, write
 * .mdb files, and exercise the writer's checks of call order and cell values.
 */
package cdc.office.ss.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cdc.office.ss.SheetParser;
import cdc.office.ss.SheetParserFactory;
import cdc.office.ss.WorkbookKind;
import cdc.office.ss.WorkbookWriterFactory;
import cdc.office.ss.WorkbookWriterFeatures;
import cdc.office.tables.TableSection;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes Access files with both writers and reads them back with both parsers.
 */
class AccessWorkbookTest {
    /**
     * Has a time part, so the Date, LocalTime and LocalDateTime cells each carry one.
     */
    private static final LocalDateTime WHEN = LocalDateTime.of(2026, 12, 16, 10, 30);
    /**
     * What a LocalDate cell reads back as: the same day at midnight.
     */
    private static final LocalDateTime DAY = WHEN.toLocalDate().atStartOfDay();
    /** Access stores a time alone on its day zero. */
    private static final LocalDateTime TIME = LocalDateTime.of(1899, 12, 30, 10, 30);
    /**
     * A URI cell is expected back as this text alone, without its label.
     */
    private static final String URL = "https://example.org/a";
    /**
     * One header per cell kind, in the order writeSample adds the cells, with Empty last for
     * addEmptyCell.
     */
    private static final List<String> HEADER = List.of("String", "int", "long", "short", "byte", "double", "boolean",
                                                       "BigDecimal", "BigInteger", "Date", "LocalDate", "LocalTime",
                                                       "LocalDateTime", "URI", "Empty");
    /** The calls a parser of the whole sample makes, data rows left out. */
    private static final List<String> STRUCTURE =
            List.of("begin tables",
                    "begin table All Classes 3",
                    "RowLocation[section=HEADER, sectionNumber=1, globalNumber=1] " + HEADER,
                    "end table All Classes",
                    "begin table Batch 151",
                    "RowLocation[section=HEADER, sectionNumber=1, globalNumber=1] [Number]",
                    "end table Batch",
                    "end tables");
    /** A boolean column holds no null: the short row reads false there. */
    private static final List<Object> SHORT_ROW =
            Arrays.asList("short row", null, null, null, null, null, false, null, null, null, null, null, null, null, null);

    /**
     * Each test runs on its own instance, so JUnit gives each one a fresh directory and deletes it
     * afterwards.
     */
    @TempDir
    File dir;

    /**
     * Writes a sheet with a cell of each class and a row shorter than the header, then a sheet of
     * 150 rows, so that a batch goes out before the sheet ends.
     */
    private static <W extends AccessWorkbookWriter<W>> void writeSample(W writer) throws IOException {
        // Closes the writer when the method returns, even on failure, so tests read only a closed
        // file.
        try (writer) {
            writer.beginSheet("All Classes");
            // Header cells are all strings; the test of the writer's checks shows that an int
            // there throws.
            writer.beginRow(TableSection.HEADER);
            for (final String name : HEADER) {
                writer.addCell(name);
            }
            writer.beginRow(TableSection.DATA)
                  .addCell("text")
                  .addCell(1)
                  .addCell(2L)
                  .addCell((short) 3)
                  .addCell((byte) 4)
                  .addCell(5.5)
                  .addCell(true)
                  .addCell(new BigDecimal("6.25"))
                  .addCell(new BigInteger("7"))
                  .addCell(Date.from(WHEN.atZone(ZoneId.systemDefault()).toInstant()))
                  .addCell(WHEN.toLocalDate())
                  .addCell(WHEN.toLocalTime())
                  .addCell(WHEN)
                  .addCell(URI.create(URL), "label")
                  .addEmptyCell();
            // Only one cell, so the other 14 columns are left unwritten; SHORT_ROW shows what they
            // read back as.
            writer.beginRow(TableSection.DATA).addCell("short row");
            writer.beginSheet("Batch");
            writer.beginRow(TableSection.HEADER).addCell("Number");
            for (int number = 1; number <= 150; number++) {
                writer.beginRow(TableSection.DATA).addCell(number);
            }
        }
    }

    /**
     * Several tests share this file name, which is safe because each test has its own directory.
     */
    private File writeJackcessSample() throws IOException {
        final File file = new File(dir, "sample.accdb");
        writeSample(new JackcessWorkbookWriter(file, new WorkbookWriterFeatures(), new WorkbookWriterFactory()));
        return file;
    }

    private static TextHandler parse(SheetParser parser,
                                     File file,
                                     List<String> lines) throws IOException {
        // Integer.MAX_VALUE means no table is stopped early, so every row of both sheets reaches
        // the handler.
        final TextHandler handler = new TextHandler(lines::add, Integer.MAX_VALUE);
        // With 1 header row, this picks the overload for all sheets, because TextHandler is a
        // TablesHandler.
        parser.parse(file, null, 1, handler);
        // Drops the data row lines, so what remains must be exactly the tables and header calls in
        // STRUCTURE.
        assertEquals(STRUCTURE, lines.stream().filter(line -> !line.startsWith("RowLocation[section=DATA")).toList());
        // 152 is the 2 data rows of All Classes plus the 150 of Batch, kept in reading order.
        assertEquals(152, handler.dataRows.size());
        for (int number = 1; number <= 150; number++) {
            // Batch rows start at index 2, after the two All Classes rows: number 1 is at index 2
            // and number 150 at index 151.
            assertEquals(List.of(number), handler.dataRows.get(number + 1).values());
        }
        return handler;
    }

    /**
     * Reads the sample back with the Jackcess parser, checking each value and its class.
     */
    private static void assertSample(File file) throws IOException {
        final List<String> lines = new ArrayList<>();
        final TextHandler handler = parse(new JackcessSheetParser(new SheetParserFactory(), WorkbookKind.ACCDB), file, lines);
        // This parser hands BigDecimal and BigInteger back as text, Date back as LocalDateTime,
        // LocalDate at midnight, LocalTime on TIME's day, and the empty cell as null.
        assertEquals(Arrays.asList("text", 1, 2L, (short) 3, (byte) 4, 5.5, true, "6.25", "7", WHEN, DAY, TIME, WHEN, URL, null),
                     handler.dataRows.get(0).values());
        assertEquals(SHORT_ROW, handler.dataRows.get(1).values());
        // The last three lines are the last Batch row, end table Batch and end tables. That row is
        // data row 150 and table row 151, counting the header.
        assertEquals("RowLocation[section=DATA, sectionNumber=150, globalNumber=151] [150]", lines.get(lines.size() - 3));
    }

    @Test
    void jackcessWriterAndParser() throws IOException {
        assertSample(writeJackcessSample());
    }

    @Test
    void ucanaccessWriter() throws IOException {
        // The UCanAccess writer's file must read back exactly like the Jackcess writer's.
        final File file = new File(dir, "sample.accdb");
        writeSample(new UCanAccessWorkbookWriter(file, new WorkbookWriterFeatures(), new WorkbookWriterFactory()));
        assertSample(file);
    }

    @Test
    void ucanaccessParser() throws IOException {
        // The file comes from the Jackcess writer, so only the parser differs from the first test.
        final TextHandler handler = parse(new UCanAccessSheetParser(new SheetParserFactory(), WorkbookKind.ACCDB),
                                          writeJackcessSample(),
                                          new ArrayList<>());
        // The driver hands its own classes: Integer for short and byte columns, Timestamp for dates.
        assertEquals(Arrays.asList("text", 1, 2L, 3, 4, 5.5, true, "6.25", "7", Timestamp.valueOf(WHEN), Timestamp.valueOf(DAY),
                                   Timestamp.valueOf(TIME), Timestamp.valueOf(WHEN), URL, null),
                     handler.dataRows.get(0).values());
        assertEquals(SHORT_ROW, handler.dataRows.get(1).values());
    }

    /**
     * Also reads a name that, as a JDBC name pattern, matches another table, and a missing name.
     */
    @Test
    void parsersReadNamedTableUntilStopped() throws IOException {
        // A_B and AXB both exist, so a name taken as a pattern, with _ matching any one character,
        // would match two tables.
        final File file = writeJackcessSample();
        final File patterns = new File(dir, "patterns.accdb");
        // Null features and factory are accepted here.
        try (final JackcessWorkbookWriter writer = new JackcessWorkbookWriter(patterns, null, null)) {
            for (final String name : List.of("A_B", "AXB")) {
                writer.beginSheet(name);
                writer.beginRow(TableSection.HEADER).addCell("Name");
            }
        }
        // The same factory goes to both parsers; only the UCanAccess parser is named by this
        // feature.
        final SheetParserFactory factory = new SheetParserFactory().enable(SheetParserFactory.Feature.UCANACCESS_NO_MEMORY);
        for (final SheetParser parser : List.of(new JackcessSheetParser(factory, WorkbookKind.ACCDB),
                                                new UCanAccessSheetParser(factory, WorkbookKind.ACCDB))) {
            final List<String> lines = new ArrayList<>();
            // With a limit of 1, the handler answers STOP after the first data row. The expected
            // lines show that no further row comes, yet end table still follows.
            parser.parse(file, null, "Batch", 1, new TextHandler(lines::add, 1));
            assertEquals(List.of("begin table Batch 151",
                                 "RowLocation[section=HEADER, sectionNumber=1, globalNumber=1] [Number]",
                                 "RowLocation[section=DATA, sectionNumber=1, globalNumber=2] [1]",
                                 "end table Batch"),
                         lines);
            lines.clear();
            // Only A_B may be reported, with 1 row, its header alone.
            parser.parse(patterns, null, "A_B", 1, new TextHandler(lines::add, 1));
            assertEquals(List.of("begin table A_B 1", "RowLocation[section=HEADER, sectionNumber=1, globalNumber=1] [Name]", "end table A_B"),
                         lines);
            // A name that matches no table is expected to throw IOException.
            assertThrows(IOException.class, () -> parser.parse(file, null, "Missing", 1, new TextHandler(lines::add, 1)));
        }
    }

    @Test
    void writersMakeMdbFiles() throws IOException {
        // One name is in upper case and the other in lower case, so both spellings of the mdb
        // extension are written.
        final File jackcess = new File(dir, "JACKCESS.MDB");
        final File ucanaccess = new File(dir, "ucanaccess.mdb");
        for (final AccessWorkbookWriter<?> writer : List.of(new JackcessWorkbookWriter(jackcess, null, null),
                                                            new UCanAccessWorkbookWriter(ucanaccess, null, null))) {
            try (writer) {
                writer.beginSheet("Counts");
                writer.beginRow(TableSection.HEADER).addCell("Name").addCell("Count");
                writer.beginRow(TableSection.DATA).addCell("apples").addCell(3);
            }
        }
        for (final File file : List.of(jackcess, ucanaccess)) {
            final List<String> lines = new ArrayList<>();
            // One sheet is parsed with a TableHandler, so no begin tables line comes: index 0 is
            // begin table, 1 the header and 2 the data row.
            new JackcessSheetParser(null, WorkbookKind.MDB).parse(file, null, "Counts", 1, new TextHandler(lines::add, 1));
            assertEquals("RowLocation[section=DATA, sectionNumber=1, globalNumber=2] [apples, 3]", lines.get(2));
        }
    }

    @Test
    void writerChecksCallOrderAndCells() throws IOException {
        try (final JackcessWorkbookWriter writer = new JackcessWorkbookWriter(new File(dir, "checks.accdb"), null, null)) {
            writer.beginSheet("Checks");
            // A data row before any header row is refused.
            assertThrows(IOException.class, () -> writer.beginRow(TableSection.DATA));
            writer.beginRow(TableSection.HEADER);
            // A header cell that is not a string is refused.
            assertThrows(IOException.class, () -> writer.addCell(1));
            writer.addCell("A");
            writer.beginRow(TableSection.DATA).addCell(1);
            // The header has one column, so a second cell in a data row is refused.
            assertThrows(IOException.class, () -> writer.addCell(2));
            writer.beginRow(TableSection.DATA);
            // A long where the first data row put an int throws IllegalArgumentException instead
            // of IOException.
            assertThrows(IllegalArgumentException.class, () -> writer.addCell(2L));
        }
    }
}
