/*
 * Test handler that turns each parser call into one line of text and keeps every data row it gets.
 * Within each table, it answers STOP once the data row count in the section reaches maxDataRows.
 */
package cdc.office.ss.access;

import cdc.office.tables.ProcessingResult;
import cdc.office.tables.Row;
import cdc.office.tables.RowLocation;
import cdc.office.tables.TablesHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Handler that tells each call it gets as a line of text, keeps the data rows, and stops each table
 * after a number of data rows.
 */
final class TextHandler implements TablesHandler {
    private final Consumer<String> out;
    private final int maxDataRows;
    /**
     * Collects the data rows of all tables of a parse, in order, and is never cleared.
     */
    final List<Row> dataRows = new ArrayList<>();

    TextHandler(Consumer<String> out,
                int maxDataRows) {
        this.out = out;
        this.maxDataRows = maxDataRows;
    }

    @Override
    public void processBeginTables(String systemId) {
        out.accept("begin tables");
    }

    @Override
    public void processBeginTable(String name,
                                  int numberOfRows) {
        out.accept("begin table " + name + " " + numberOfRows);
    }

    @Override
    public ProcessingResult processHeader(Row header,
                                          RowLocation location) {
        // RowLocation is a record, so it prints as RowLocation[section=..., sectionNumber=...,
        // globalNumber=...], the form the tests compare against.
        out.accept(location + " " + header.values());
        return ProcessingResult.CONTINUE;
    }

    @Override
    public ProcessingResult processData(Row data,
                                        RowLocation location) {
        out.accept(location + " " + data.values());
        dataRows.add(data);
        // With maxDataRows 1, data row 1 gives 1 < 1, which is false, so the handler stops after
        // one row. With Integer.MAX_VALUE it never stops.
        return location.sectionNumber() < maxDataRows ? ProcessingResult.CONTINUE : ProcessingResult.STOP;
    }

    @Override
    public void processEndTable(String name) {
        out.accept("end table " + name);
    }

    @Override
    public void processEndTables(String systemId) {
        out.accept("end tables");
    }
}
