/*
 * Writes sheets into a new Access database file, which Jackcess creates when the writer is built.
 * The base class decides when each table is created and when rows are passed on. newTable builds
 * the table with one column per header cell, typed from the column's Java class, and keeps it for
 * the addRows calls that follow. close lets the base write the buffered rows before the database
 * is closed.
 */
package cdc.office.ss.access;

import cdc.office.ss.WorkbookWriterFactory;
import cdc.office.ss.WorkbookWriterFeatures;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jackcess based Workbook writer.
 */
public class JackcessWorkbookWriter
        extends AccessWorkbookWriter<JackcessWorkbookWriter> {
    private final Database db;
    private Table currentTable;

    /**
     * Maps a column's Java class to its Jackcess type; Integer maps to LONG and Short to INT,
     * following Access names. Classes not listed, such as BigDecimal or BigInteger, fall back to
     * TEXT through toDataType.
     */
    private static final Map<Class<?>, DataType> CLASS_TO_DATA_TYPE = new HashMap<>();

    static {
        CLASS_TO_DATA_TYPE.put(Double.class, DataType.DOUBLE);
        CLASS_TO_DATA_TYPE.put(Float.class, DataType.FLOAT);
        CLASS_TO_DATA_TYPE.put(Boolean.class, DataType.BOOLEAN);
        CLASS_TO_DATA_TYPE.put(Long.class, DataType.BIG_INT);
        CLASS_TO_DATA_TYPE.put(Integer.class, DataType.LONG);
        CLASS_TO_DATA_TYPE.put(Short.class, DataType.INT);
        CLASS_TO_DATA_TYPE.put(Byte.class, DataType.BYTE);
        CLASS_TO_DATA_TYPE.put(Date.class, DataType.SHORT_DATE_TIME);
        CLASS_TO_DATA_TYPE.put(LocalDate.class, DataType.SHORT_DATE_TIME);
        CLASS_TO_DATA_TYPE.put(LocalTime.class, DataType.SHORT_DATE_TIME);
        CLASS_TO_DATA_TYPE.put(LocalDateTime.class, DataType.SHORT_DATE_TIME);
        CLASS_TO_DATA_TYPE.put(String.class, DataType.MEMO);
    }

    public JackcessWorkbookWriter(File file,
                                  WorkbookWriterFeatures features,
                                  WorkbookWriterFactory factory) throws IOException {
        super(file, features, factory);

        final Database.FileFormat format;
        // ACCDB files get the 2016 format and MDB files the 2003 format; any other kind passes a
        // null format to create.
        switch (kind) {
        case ACCDB:
            format = Database.FileFormat.V2016;
            break;
        case MDB:
            format = Database.FileFormat.V2003;
            break;
        default:
            format = null;
            break;
        }

        this.db = DatabaseBuilder.create(format, file);
    }

    private static DataType toDataType(Class<?> cls) {
        return CLASS_TO_DATA_TYPE.getOrDefault(cls, DataType.TEXT);
    }

    @Override
    public JackcessWorkbookWriter self() {
        return this;
    }

    @Override
    public void flush() throws IOException {
        // Flushes what Jackcess holds; rows still buffered by the base class are not written.
        super.flush();
        if (db != null) {
            db.flush();
        }
    }

    @Override
    public void close() throws IOException {
        // Must come first: the base close pushes the pending row and writes the buffer to
        // currentTable while the database is still open.
        super.close();
        if (db != null) {
            db.close();
        }
    }

    @Override
    protected void newTable(String tableName,
                            List<Column> columns)
                                    throws IOException {
        final TableBuilder builder = new TableBuilder(tableName);
        for (final Column column : columns) {
            builder.addColumn(new ColumnBuilder(column.name(), toDataType(column.type())));
        }
        // Creates the table in the database and keeps it as the target of addRows until the next
        // sheet replaces it.
        this.currentTable = builder.toTable(db);
    }

    @Override
    protected void addRows(List<Object[]> rows)
            throws IOException {
        this.currentTable.addRows(rows);
    }
}
