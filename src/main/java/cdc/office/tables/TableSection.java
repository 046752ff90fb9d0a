package cdc.office.tables;

/**
 * The sections of a table: its header rows, then its data rows.
 */
public enum TableSection {
    HEADER,
    DATA
}
