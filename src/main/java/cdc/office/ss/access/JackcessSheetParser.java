/*
 * Reads an Access database file through Jackcess in read-only mode. Each table is reported to a
 * handler as one header row of column names, followed by one row per record. The whole-file parse
 * visits the tables in sorted name order between processBeginTables and processEndTables. The
 * by-name parse looks up a single table and fails if it is absent. A handler can stop a table
 * early by not returning continue, and parsing from a stream or by sheet index throws
 * UnsupportedOperationException.
 */
package cdc.office.ss.access;

import cdc.office.ss.SheetParser;
import cdc.office.ss.SheetParserFactory;
import cdc.office.ss.WorkbookKind;
import cdc.office.tables.Row;
import cdc.office.tables.RowLocation;
import cdc.office.tables.TableHandler;
import cdc.office.tables.TableSection;
import cdc.office.tables.TablesHandler;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Cursor;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Jackcess based Workbook parser.
 */
public class JackcessSheetParser
        implements SheetParser {

    /**
     * Neither argument is kept.
     */
    public JackcessSheetParser(SheetParserFactory factory,
                               WorkbookKind kind) {
        super();
    }

    /**
     * The begin notice goes out before the file is opened and the end notice is in finally, so the
     * handler sees a matching end even when opening the file or parsing a table fails.
     */
    private static void parseDatabase(File file,
                                      String user,
                                      String password,
                                      TablesHandler handler)
                                              throws IOException {
        handler.processBeginTables(file.getPath());

        try (final Database db =
                DatabaseBuilder.newDatabase(file)
                               .setReadOnly(true)
                               .open()) {
            // Sorting makes the table order independent of the order in which Jackcess returns the
            // names.
            for (final String tableName : db.getTableNames().stream().sorted().toList()) {
                parseTable(handler, db.getTable(tableName));
            }
        } finally {
            handler.processEndTables(file.getPath());
        }
    }

    private static void parseDatabase(File file,
                                      String user,
                                      String password,
                                      TableHandler handler,
                                      String tableName)
                                              throws IOException {
        try (final Database db =
                DatabaseBuilder.newDatabase(file)
                               .setReadOnly(true)
                               .open()) {
            // Jackcess returns null for an unknown name, which is turned into an IOException here.
            final Table table = db.getTable(tableName);
            if (table == null) {
                throw new IOException("No table named " + tableName + " in " + file);
            }
            parseTable(handler, table);
        }
    }

    /**
     * The handler is told the record count plus one because the header row is counted too; a table
     * of 10 records is announced as 11. Column names are kept in a list so each record's values
     * are read in header order. processEndTable runs in finally around the data loop.
     */
    private static void parseTable(TableHandler handler,
                                   Table table)
                                           throws IOException {
        final int size = table.getRowCount();
        handler.processBeginTable(table.getName(), size + 1);

        final RowLocation.Builder location = RowLocation.builder();
        final Row.Builder row = Row.builder();

        // Model
        final List<String> names = new ArrayList<>();

        // TableHeader
        location.incrementNumbers(TableSection.HEADER);
        for (final Column column : table.getColumns()) {
            final String name = column.getName();
            row.addValue(name);
            names.add(name);
        }
        // If the handler declines the header, the cursor is never opened and no data rows are
        // read.
        boolean active = handler.processHeader(row.build(), location.build()).isContinue();

        try {
            // Table data
            if (active) {
                final Cursor cursor = table.getDefaultCursor();
                com.healthmarketscience.jackcess.Row r;
                // Stops as soon as the handler declines a row or the cursor runs out.
                while (active && (r = cursor.getNextRow()) != null) {
                    location.incrementNumbers(TableSection.DATA);
                    // The same builder is reused for every record, so it is cleared first.
                    row.clear();
                    for (final String name : names) {
                        row.addValue(r.get(name));
                    }
                    active = handler.processData(row.build(), location.build()).isContinue();
                }
            }
        } finally {
            handler.processEndTable(table.getName());
        }
    }

    @Override
    public void parse(File file,
                      String password,
                      int headers,
                      TablesHandler handler) throws IOException {
        // The headers count is not consulted; the first row is always the column names.
        parseDatabase(file, null, password, handler);
    }

    @Override
    public void parse(InputStream in,
                      String systemId,
                      WorkbookKind kind,
                      String password,
                      int headers,
                      TablesHandler handler) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void parse(File file,
                      String password,
                      String sheetName,
                      int headers,
                      TableHandler handler) throws IOException {
        parseDatabase(file, null, password, handler, sheetName);
    }

    @Override
    public void parse(File file,
                      String password,
                      int sheetIndex,
                      int headers,
                      TableHandler handler) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void parse(InputStream in,
                      String systemId,
                      WorkbookKind kind,
                      String password,
                      String sheetName,
                      int headers,
                      TableHandler handler) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void parse(InputStream in,
                      String systemId,
                      WorkbookKind kind,
                      String password,
                      int sheetIndex,
                      int headers,
                      TableHandler handler) throws IOException {
        throw new UnsupportedOperationException();
    }
}
