package cdc.office.ss.access;

import cdc.office.ss.WorkbookWriterFactory;
import cdc.office.ss.WorkbookWriterFeatures;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * UCanAccess based Workbook writer.
 */
public class UCanAccessWorkbookWriter
        extends AccessWorkbookWriter<UCanAccessWorkbookWriter> {
    public UCanAccessWorkbookWriter(File file,
                                    WorkbookWriterFeatures features,
                                    WorkbookWriterFactory factory) {
        super(file, features, factory);
        logger.warn("<init>({}) NYI", file);
    }

    @Override
    public UCanAccessWorkbookWriter self() {
        return this;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public void flush() throws IOException {
        super.flush();
    }

    /**
     * Only logs a warning and creates no table in the file. The base class still checks and
     * batches the cells before calling here.
     */
    @Override
    protected void newTable(String name,
                            List<Column> columns) {
        logger.warn("newTable('{}', {}) NYI", name, columns);
    }

    @Override
    protected void addRows(List<Object[]> rows) throws IOException {
        // Only logs the batch size; the rows are not written.
        logger.warn("addRows({} rows) NYI", rows.size());
    }
}
