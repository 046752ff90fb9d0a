package cdc.office.tables;

/**
 * Handler of all the tables of a source, one after the other.
 */
public interface TablesHandler extends TableHandler {
    public void processBeginTables(String systemId);

    public void processEndTables(String systemId);
}
