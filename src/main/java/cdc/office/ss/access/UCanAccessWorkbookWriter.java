package cdc.office.ss.access;

import cdc.office.ss.WorkbookWriterFactory;
import cdc.office.ss.WorkbookWriterFeatures;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * UCanAccess based Workbook writer.
 */
public class UCanAccessWorkbookWriter
        extends AccessWorkbookWriter<UCanAccessWorkbookWriter> {
    private final Connection connection;
    private String currentInsert;
    private int currentNumberOfColumns;

    /**
     * Column types as UCanAccess names them, matching the Jackcess writer's: LONG is 32-bit,
     * SMALLINT 16-bit and BIGINT 64-bit. All the date and time classes share DATETIME.
     */
    private static final Map<Class<?>, String> CLASS_TO_SQL_TYPE = new HashMap<>();

    static {
        CLASS_TO_SQL_TYPE.put(Double.class, "DOUBLE");
        CLASS_TO_SQL_TYPE.put(Boolean.class, "YESNO");
        CLASS_TO_SQL_TYPE.put(Long.class, "BIGINT");
        CLASS_TO_SQL_TYPE.put(Integer.class, "LONG");
        CLASS_TO_SQL_TYPE.put(Short.class, "SMALLINT");
        CLASS_TO_SQL_TYPE.put(Byte.class, "BYTE");
        CLASS_TO_SQL_TYPE.put(Date.class, "DATETIME");
        CLASS_TO_SQL_TYPE.put(LocalDate.class, "DATETIME");
        CLASS_TO_SQL_TYPE.put(LocalTime.class, "DATETIME");
        CLASS_TO_SQL_TYPE.put(LocalDateTime.class, "DATETIME");
        CLASS_TO_SQL_TYPE.put(String.class, "MEMO");
    }

    public UCanAccessWorkbookWriter(File file,
                                    WorkbookWriterFeatures features,
                                    WorkbookWriterFactory factory) throws IOException {
        super(file, features, factory);

        // ACCDB files are created in the 2016 format and MDB files in the 2003 format.
        final String version = switch (kind) {
        case ACCDB -> "V2016";
        case MDB -> "V2003";
        };
        try {
            this.connection = DriverManager.getConnection("jdbc:ucanaccess://" + file.getPath() + ";newdatabaseversion=" + version);
        } catch (final SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Classes missing from the map, such as BigDecimal and BigInteger, become TEXT.
     */
    private static String toSqlType(Class<?> cls) {
        return CLASS_TO_SQL_TYPE.getOrDefault(cls, "TEXT");
    }

    @Override
    public UCanAccessWorkbookWriter self() {
        return this;
    }

    @Override
    public void close() throws IOException {
        // The base close writes the buffered rows, so it must run before the connection is closed.
        super.close();
        try {
            connection.close();
        } catch (final SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Rows passed to addRows are already committed to the file. Rows still buffered by the base
     * class are not flushed.
     */
    @Override
    public void flush() throws IOException {
        super.flush();
    }

    @Override
    protected void newTable(String name,
                            List<Column> columns) throws IOException {
        final String definitions = columns.stream()
                                          .map(column -> RdbHelper.quote(column.name()) + " " + toSqlType(column.type()))
                                          .collect(Collectors.joining(", "));
        try (final Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE " + RdbHelper.quote(name) + " (" + definitions + ")");
        } catch (final SQLException e) {
            throw new IOException(e);
        }
        // addRows inserts into this table. The base class always calls newTable before the first
        // addRows of each sheet.
        this.currentInsert = "INSERT INTO " + RdbHelper.quote(name)
                + " (" + columns.stream().map(column -> RdbHelper.quote(column.name())).collect(Collectors.joining(", "))
                + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
        this.currentNumberOfColumns = columns.size();
    }

    /**
     * A row shorter than the header leaves the remaining columns null.
     */
    @Override
    protected void addRows(List<Object[]> rows) throws IOException {
        try (final PreparedStatement statement = connection.prepareStatement(currentInsert)) {
            for (final Object[] row : rows) {
                for (int index = 0; index < currentNumberOfColumns; index++) {
                    statement.setObject(index + 1, index < row.length ? row[index] : null);
                }
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (final SQLException e) {
            throw new IOException(e);
        }
    }
}
