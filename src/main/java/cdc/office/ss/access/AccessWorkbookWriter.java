/*
 * Turns the sheet, row and cell calls of a workbook writer into database tables: each sheet
 * becomes a table named after it, the header row supplies the column names, and data cells are
 * buffered as object arrays. A state field enforces the order beginSheet, then one header row of
 * string cells, then data rows; any other order throws an IOException. Column types come from the
 * classes of the non-null values seen. The table is created lazily on the first transfer, and rows
 * are handed to the subclass's addRows in batches. Each data row is buffered only when the next
 * row or sheet begins, or on close.
 */
package cdc.office.ss.access;

import cdc.office.ss.ContentValidation;
import cdc.office.ss.Section;
import cdc.office.ss.WorkbookKind;
import cdc.office.ss.WorkbookWriter;
import cdc.office.ss.WorkbookWriterFactory;
import cdc.office.ss.WorkbookWriterFeatures;
import cdc.office.tables.TableSection;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for Access Workbook (database) writers.
 * <p>
 * Subclasses create tables and write rows. This class checks the sheet/header/data call order,
 * infers a type for each column from the cell values, and buffers data rows until they can be
 * written in batches.
 *
 * @param <W> The actual subclass.
 */
public abstract class AccessWorkbookWriter<W extends AccessWorkbookWriter<W>>
        implements WorkbookWriter<W> {
    /**
     * Created with getClass(), so messages are logged under the concrete subclass's name.
     */
    protected final Logger logger = LogManager.getLogger(getClass());
    protected final File file;
    protected final WorkbookWriterFeatures features;
    protected final WorkbookKind kind;
    /**
     * Number of buffered rows that triggers a write during beginRow; beginSheet and close write
     * whatever is buffered, whatever its size.
     */
    private static final int BATCH_SIZE = 100;

    /**
     * Collects the column name from a header cell and the class of the first non-null value
     * written below it.
     */
    private static class ColumnInfo {
        private final String name;
        private final Set<Class<?>> types = new HashSet<>();
        private Class<?> bestType = null;

        public ColumnInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The first class seen fixes the column type; a value of another class throws
         * IllegalArgumentException, so an int cell (Integer) followed by a long cell (Long) in one
         * column fails. Null cells never reach here.
         */
        public void addType(Class<?> type) {
            types.add(type);
            if (bestType == null) {
                bestType = type;
            } else if (!bestType.equals(type)) {
                throw new IllegalArgumentException("Cannot mix " + bestType.getSimpleName() + " and " + type.getSimpleName());
            }
        }

        public Class<?> getBestType() {
            return bestType;
        }

        @Override
        public String toString() {
            return name + " " + (getBestType() == null ? "null" : getBestType().getSimpleName());
        }
    }

    /**
     * Column description handed to newTable: its name and the Java class that the subclass maps to
     * a database type.
     */
    protected record Column(String name,
                            Class<?> type) {
        @Override
        public final String toString() {
            return name() + ": " + type().getSimpleName();
        }
    }

    /**
     * Position in the expected call sequence; it starts at WORKBOOK, so rows or cells before the
     * first beginSheet are rejected.
     */
    private Section state = Section.WORKBOOK;
    private String currentTableName = null;
    /**
     * The header counts as row 1, so the first data row makes this 2; 0 means the current sheet
     * has no header row yet.
     */
    private int currentNumberOfTables = 0;
    private int currentNumberOfRows = 0;
    private final List<ColumnInfo> currentColumnInfos = new ArrayList<>();
    /**
     * Null until the subclass table exists for the current sheet; transfer uses this to call
     * newTable at most once per sheet.
     */
    private List<Column> currentColumns = null;
    /**
     * Completed data rows waiting to be handed to addRows.
     */
    private final List<Object[]> currentDataRows = new ArrayList<>();
    /**
     * Cells of the data row being filled; pushDataRow copies them into currentDataRows.
     */
    private final List<Object> currentDataRow = new ArrayList<>();

    protected AccessWorkbookWriter(File file,
                                   WorkbookWriterFeatures features,
                                   WorkbookWriterFactory factory) {
        super();
        this.file = file;
        this.features = features;
        this.kind = WorkbookKind.from(file);
    }

    /**
     * Called before the first addRows of a sheet, with one column per header cell in header order.
     */
    protected abstract void newTable(String name,
                                     List<Column> columns)
                                             throws IOException;

    /**
     * Each array holds one row's cells in column order and may be shorter than the header when the
     * row had fewer cells. The list is cleared as soon as this returns, so it must not be kept.
     */
    protected abstract void addRows(List<Object[]> rows)
            throws IOException;

    /**
     * Returns rather than throws, so callers write throw unexpectedState(...).
     */
    private IOException unexpectedState(String context) {
        return new IOException("Unexpected state " + state + " in " + context);
    }

    /**
     * A column whose cells were all null, or that had no values before the table was created, has
     * no best type and becomes a String column.
     */
    private void buildColumns() {
        logger.debug("buildColumns(): {}", currentColumnInfos);
        currentColumns = new ArrayList<>();
        for (final ColumnInfo ci : currentColumnInfos) {
            final Class<?> bt = ci.getBestType();
            if (bt == null) {
                currentColumns.add(new Column(ci.getName(), String.class));
            } else {
                currentColumns.add(new Column(ci.getName(), bt));
            }
        }
    }

    /**
     * The logged number is the pushed row's position among data rows, starting at 1, because
     * currentNumberOfRows also counts the header. toArray copies the cells, so clearing the shared
     * list afterwards leaves the buffered row intact.
     */
    private void pushDataRow() {
        logger.debug("push data row: {}", currentNumberOfRows - 1);
        currentDataRows.add(currentDataRow.toArray());
        currentDataRow.clear();
    }

    /**
     * Writes the buffer when forced or when BATCH_SIZE rows are waiting. A forced call with an
     * empty buffer still creates the table, so a sheet with only a header becomes an empty table.
     */
    private void transfer(boolean force) throws IOException {
        logger.debug("transfer({})", force);
        logger.debug("      current number of tables: {}", currentNumberOfTables);
        logger.debug("      current table name: '{}'", currentTableName);
        logger.debug("      current number of rows: {}", currentNumberOfRows);
        logger.debug("      current number of buffered data rows: {}", currentDataRows.size());

        // Example: during beginRow of the 101st data row, row 100 is pushed, the buffer reaches
        // 100 and the write goes ahead; during beginRow of row 100 the buffer holds 99 and is
        // skipped. A null table name means no sheet has started yet.
        if (currentTableName == null || (!force && currentDataRows.size() < BATCH_SIZE)) {
            // No current table name, do nothing
            // OR
            // Current buffer not full, do nothing
            logger.debug("   skip transfer");
        } else {
            logger.debug("   accept transfer, buffer: {}", currentDataRows.size());
            // Column types are fixed here from the values seen so far, so the rows up to the first
            // write decide them.
            if (currentColumns == null) {
                // First time that we have to push something
                buildColumns();
                logger.debug("createTable('{}', {})", currentTableName, currentColumns);
                newTable(currentTableName, currentColumns);
            }
            if (!currentDataRows.isEmpty()) {
                // At least one row
                logger.debug("addRows('{}', {})", currentTableName, currentDataRows.size());
                addRows(currentDataRows);
                // Cleared only after addRows returns; if addRows throws, the rows stay buffered.
                currentDataRows.clear();
            }
        }
    }

    /**
     * Header cells must be strings and each one adds a column; a null header cell, such as one
     * from addEmptyCell, fails the instanceof test and throws. A row has at most as many data
     * cells as there are header cells. Each non-null value registers its class with the column at
     * the same index.
     */
    private void addValue(Object value) throws IOException {
        logger.debug("   addValue({})", value);
        switch (state) {
        case HEADER_ROW:
        case HEADER_CELL:
            if (value instanceof String name) {
                currentColumnInfos.add(new ColumnInfo(name));
                state = Section.HEADER_CELL;
            } else {
                throw new IOException("Unexpected header value type: " + value + " in " + currentTableName);
            }
            break;
        case DATA_ROW:
        case DATA_CELL:
            // Example: with 3 header cells, a fourth data cell finds 3 values already stored and
            // throws.
            if (currentDataRow.size() == currentColumnInfos.size()) {
                throw new IOException("Current data row is full in '" + currentTableName + "': " + currentDataRow.size());
            }
            currentDataRow.add(value);
            if (value != null) {
                currentColumnInfos.get(currentDataRow.size() - 1).addType(value.getClass());
            }
            state = Section.DATA_CELL;
            break;
        // SHEET and WORKBOOK land here, so a cell needs a row to have been begun.
        default:
            throw unexpectedState("addValue");
        }

    }

    /**
     * Finishes the previous sheet first. Its last data row is still pending, so it is pushed, and
     * then a forced transfer writes the rest and creates the table if that has not happened yet.
     * Only then is the state reset for the new table.
     */
    @Override
    public final W beginSheet(String name) throws IOException {
        logger.debug("beginSheet('{}')", name);
        // More than one row means at least one data row was begun, and the last of them has not
        // been pushed yet.
        if (currentNumberOfRows > 1) {
            pushDataRow();
        }
        transfer(true);
        state = Section.SHEET;
        currentTableName = name;
        currentNumberOfTables++;
        currentNumberOfRows = 0;
        currentColumnInfos.clear();
        currentColumns = null;
        currentDataRows.clear();
        currentDataRow.clear();
        return self();
    }

    /**
     * A header row is allowed only right after beginSheet, so a sheet has at most one header row
     * and it comes first. A data row is rejected before any row. When it follows another data row,
     * that row is complete, so it is pushed, and transfer(false) writes the buffer once it reaches
     * BATCH_SIZE.
     */
    @Override
    public final W beginRow(TableSection section) throws IOException {
        logger.debug("beginRow({})", section);
        if (section == TableSection.HEADER) {
            if (state != Section.SHEET) {
                throw unexpectedState("beginRow");
            }
            state = Section.HEADER_ROW;
            currentNumberOfRows = 1;
        } else {
            if (state == Section.SHEET || state == Section.WORKBOOK) {
                throw unexpectedState("beginRow");
            }
            state = Section.DATA_ROW;
            // This is 1 for the first data row, whose predecessor is the header, which is never
            // buffered.
            if (currentNumberOfRows > 1) {
                pushDataRow();
                transfer(false);
            }
            currentNumberOfRows++;
        }
        return self();
    }

    /**
     * Ends the last sheet the same way beginSheet ends one. Nothing is released here; subclasses
     * close their storage after calling it.
     */
    @Override
    public void close() throws IOException {
        logger.debug("close()");
        if (currentNumberOfRows > 1) {
            pushDataRow();
        }
        transfer(true);
    }

    @Override
    public void flush() throws IOException {
        logger.debug("flush()");
    }

    @Override
    public final WorkbookKind getKind() {
        return kind;
    }

    @Override
    public final WorkbookWriterFeatures getFeatures() {
        return features;
    }

    /**
     * Reports every feature as unsupported.
     */
    @Override
    public final boolean isSupported(WorkbookWriterFeatures.Feature feature) {
        return false;
    }

    @Override
    public final int getNumberOfSheets() {
        return currentNumberOfTables;
    }

    @Override
    public final int getNumberOfRowsInSheet() {
        return currentNumberOfRows;
    }

    @Override
    public final int getNumberOfCellsInRow() {
        return currentDataRow.size();
    }

    @Override
    public final W addContentValidation(ContentValidation cv) throws IOException {
        return self();
    }

    @Override
    public final W addCellComment(String comment) throws IOException {
        return self();
    }

    /**
     * A null data cell is stored but leaves the column type unchanged; in a header row it throws.
     */
    @Override
    public final W addEmptyCell() throws IOException {
        addValue(null);
        return self();
    }

    @Override
    public final W addCell(BigDecimal value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(BigInteger value) throws IOException {
        addValue(value);
        return self();
    }

    /**
     * Primitives are boxed, so this column gets the type Boolean; the numeric overloads likewise
     * give Double, Long, Integer, Short and Byte.
     */
    @Override
    public final W addCell(boolean value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(String value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(double value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(long value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(int value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(short value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(byte value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(Date value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(LocalDateTime value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(LocalDate value) throws IOException {
        addValue(value);
        return self();
    }

    @Override
    public final W addCell(LocalTime value) throws IOException {
        addValue(value);
        return self();
    }

    /**
     * Stores the URI text, so the column type is String; the label is not written.
     */
    @Override
    public final W addCell(URI uri,
                           String label)
                                   throws IOException {
        if (uri == null) {
            addValue(null);
        } else {
            addValue(uri.toString());
        }
        return self();
    }
}
