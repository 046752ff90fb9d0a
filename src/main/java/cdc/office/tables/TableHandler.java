package cdc.office.tables;

/**
 * Handler of the rows of one table.
 * <p>
 * A table is handed as {@link #processBeginTable(String, int)}, its header rows, its data rows,
 * then {@link #processEndTable(String)}, which is called even when the handler has stopped.
 */
public interface TableHandler {
    /**
     * @param name The table name.
     * @param numberOfRows The number of rows of the table, header rows included.
     */
    public void processBeginTable(String name,
                                  int numberOfRows);

    public ProcessingResult processHeader(Row header,
                                          RowLocation location);

    public ProcessingResult processData(Row data,
                                        RowLocation location);

    public void processEndTable(String name);
}
