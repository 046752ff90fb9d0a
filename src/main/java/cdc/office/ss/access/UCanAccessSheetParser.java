/*
 * Reads an Access database through the UCanAccess JDBC driver. Each table is reported as a header
 * row of result-set column names, followed by one row per result row. The whole-database parse
 * walks every table listed in the connection metadata, in the order the driver returns them, and
 * the by-name parse matches the name ignoring case. RdbHelper supplies the metadata, row counts
 * and select statements on the open connection. SQL errors reach callers as IOException, and
 * parsing from a stream or by index throws UnsupportedOperationException.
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * UCanAccess based Workbook parser.
 */
public class UCanAccessSheetParser
        implements SheetParser {
    /**
     * True unless the factory enables UCANACCESS_NO_MEMORY; getUrl reads it for each connection.
     */
    private final boolean memory;

    public UCanAccessSheetParser(SheetParserFactory factory,
                                 WorkbookKind kind) {
        this.memory = !factory.isEnabled(SheetParserFactory.Feature.UCANACCESS_NO_MEMORY);
    }

    private String getUrl(File file) {
        if (memory) {
            return "jdbc:ucanaccess://" + file.getPath();
        } else {
            return "jdbc:ucanaccess://" + file.getPath() + ";memory=false";
        }
    }

    private void parseDatabase(File file,
                               String user,
                               String password,
                               TablesHandler handler)
                                       throws SQLException {
        // This sets a JVM-wide system property before the driver connects, so it also affects any
        // other code in the process that reads it.
        System.setProperty("hsqldb.method_class_names", "net.ucanaccess.converters.*");
        // Sent before connecting, with processEndTables in finally, so the handler gets both
        // notices even when the connection fails.
        handler.processBeginTables(file.getPath());
        try (final Connection connection = DriverManager.getConnection(getUrl(file), user, password)) {
            final RdbHelper helper = new RdbHelper(connection);

            // All-null arguments list tables of every name and type. In JDBC table metadata,
            // column 1 is the catalog, 2 the schema and 3 the table name.
            try (ResultSet rs = helper.getMetadata().getTables(null, null, null, null)) {
                String schemaName;
                String catalogName;
                String tableName;
                while (rs.next()) {
                    schemaName = rs.getString(2);
                    catalogName = rs.getString(1);
                    tableName = rs.getString(3);

                    parseTable(helper, handler, schemaName, catalogName, tableName);
                }
            }
        } finally {
            handler.processEndTables(file.getPath());
        }
    }

    private void parseDatabase(File file,
                               String user,
                               String password,
                               TableHandler handler,
                               String tableName)
                                       throws SQLException {
        System.setProperty("hsqldb.method_class_names", "net.ucanaccess.converters.*");
        try (final Connection connection = DriverManager.getConnection(getUrl(file), user, password)) {
            final RdbHelper helper = new RdbHelper(connection);

            // The name is passed as a JDBC name pattern, where _ and % match other names too, so
            // tableName is parsed only for the row that holds that name (ignoring case, as Access
            // does).
            try (ResultSet rs = helper.getMetadata().getTables(null, null, tableName, null)) {
                String schemaName;
                String catalogName;
                // Several rows can match when case is ignored, and each one is parsed; if none
                // matches, an SQLException is raised, which parse wraps.
                boolean found = false;
                while (rs.next()) {
                    if (tableName.equalsIgnoreCase(rs.getString(3))) {
                        found = true;
                        schemaName = rs.getString(2);
                        catalogName = rs.getString(1);
                        // The requested name is passed on instead of the stored one, so handlers
                        // see the caller's spelling.
                        parseTable(helper, handler, schemaName, catalogName, tableName);
                    }
                }
                if (!found) {
                    throw new SQLException("No table named " + tableName + " in " + file);
                }
            }
        }
    }

    /**
     * Announces the row count plus one because the header is counted; a table with 5 rows is
     * announced as 6. The header names come from the result-set metadata, so their names and order
     * are those of the select statement. Each data row reads the same columns by index.
     */
    private static void parseTable(RdbHelper helper,
                                   TableHandler handler,
                                   String schemaName,
                                   String catalogName,
                                   String tableName) throws SQLException {
        final int size = helper.getTableSize(schemaName, tableName);
        handler.processBeginTable(tableName, size + 1);

        final RowLocation.Builder location = RowLocation.builder();
        final Row.Builder row = Row.builder();

        final String selectQuery = helper.getSelectClause(schemaName, tableName);
        // processEndTable is in the finally of this block, so it runs once the statement is
        // attempted, even if the query or a handler call fails.
        try (final Statement statement = helper.createStatement()) {
            try (final ResultSet rs = statement.executeQuery(selectQuery)) {
                final ResultSetMetaData rsmeta = rs.getMetaData();
                final int columns = rsmeta.getColumnCount();

                // TableHeader
                location.incrementNumbers(TableSection.HEADER);
                // JDBC column indexes start at 1, hence the inclusive bound.
                for (int column = 1; column <= columns; column++) {
                    row.addValue(rsmeta.getColumnName(column));
                }
                boolean active = handler.processHeader(row.build(), location.build()).isContinue();

                // Table data
                while (active && rs.next()) {
                    location.incrementNumbers(TableSection.DATA);
                    row.clear();
                    for (int column = 1; column <= columns; column++) {
                        row.addValue(rs.getObject(column));
                    }
                    active = handler.processData(row.build(), location.build()).isContinue();
                }
            }
        } finally {
            handler.processEndTable(tableName);
        }
    }

    @Override
    public void parse(File file,
                      String password,
                      int headers,
                      TablesHandler handler) throws IOException {
        // The driver's SQLException is wrapped so callers only handle IOException.
        try {
            parseDatabase(file, null, password, handler);
        } catch (final SQLException e) {
            throw new IOException(e);
        }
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
        try {
            // An unknown table name reaches the caller as an IOException wrapping the
            // SQLException.
            parseDatabase(file, null, password, handler, sheetName);
        } catch (final SQLException e) {
            throw new IOException(e);
        }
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
