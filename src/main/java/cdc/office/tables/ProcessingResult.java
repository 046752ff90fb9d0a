package cdc.office.tables;

/**
 * What a handler answers to a row: go on with the next one, or stop reading the table.
 */
public enum ProcessingResult {
    CONTINUE,
    STOP;

    public boolean isContinue() {
        return this == CONTINUE;
    }
}
