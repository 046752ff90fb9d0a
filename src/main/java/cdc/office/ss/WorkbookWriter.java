package cdc.office.ss;

import cdc.office.tables.TableSection;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;

/**
 * Writer of workbooks, sheet by sheet, row by row and cell by cell.
 * <p>
 * A sheet begins with {@link #beginSheet(String)}, a row with {@link #beginRow(TableSection)}, and
 * cells are added to the current row. Each call returns this writer.
 *
 * @param <W> The actual writer class.
 */
public interface WorkbookWriter<W extends WorkbookWriter<W>> extends Closeable, Flushable {
    public W self();

    public WorkbookKind getKind();

    public WorkbookWriterFeatures getFeatures();

    public boolean isSupported(WorkbookWriterFeatures.Feature feature);

    public W beginSheet(String name) throws IOException;

    public W beginRow(TableSection section) throws IOException;

    public int getNumberOfSheets();

    public int getNumberOfRowsInSheet();

    public int getNumberOfCellsInRow();

    public W addContentValidation(ContentValidation cv) throws IOException;

    public W addCellComment(String comment) throws IOException;

    public W addEmptyCell() throws IOException;

    public W addCell(BigDecimal value) throws IOException;

    public W addCell(BigInteger value) throws IOException;

    public W addCell(boolean value) throws IOException;

    public W addCell(String value) throws IOException;

    public W addCell(double value) throws IOException;

    public W addCell(long value) throws IOException;

    public W addCell(int value) throws IOException;

    public W addCell(short value) throws IOException;

    public W addCell(byte value) throws IOException;

    public W addCell(Date value) throws IOException;

    public W addCell(LocalDateTime value) throws IOException;

    public W addCell(LocalDate value) throws IOException;

    public W addCell(LocalTime value) throws IOException;

    public W addCell(URI uri,
                     String label) throws IOException;
}
