package cdc.office.ss;

/**
 * Where a workbook writer stands in its sequence of calls.
 */
public enum Section {
    WORKBOOK,
    SHEET,
    HEADER_ROW,
    HEADER_CELL,
    DATA_ROW,
    DATA_CELL
}
