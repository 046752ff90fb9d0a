package cdc.office.ss;

import cdc.office.tables.TableHandler;
import cdc.office.tables.TablesHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parser of workbooks, that hands their sheets to a handler, row by row.
 * <p>
 * {@code headers} is the number of header rows of each sheet.
 */
public interface SheetParser {
    /**
     * Parses all the sheets of a file.
     */
    public void parse(File file,
                      String password,
                      int headers,
                      TablesHandler handler) throws IOException;

    /**
     * Parses all the sheets of a stream.
     */
    public void parse(InputStream in,
                      String systemId,
                      WorkbookKind kind,
                      String password,
                      int headers,
                      TablesHandler handler) throws IOException;

    /**
     * Parses the sheet of a file that has a name.
     */
    public void parse(File file,
                      String password,
                      String sheetName,
                      int headers,
                      TableHandler handler) throws IOException;

    /**
     * Parses the sheet of a file that has an index.
     */
    public void parse(File file,
                      String password,
                      int sheetIndex,
                      int headers,
                      TableHandler handler) throws IOException;

    /**
     * Parses the sheet of a stream that has a name.
     */
    public void parse(InputStream in,
                      String systemId,
                      WorkbookKind kind,
                      String password,
                      String sheetName,
                      int headers,
                      TableHandler handler) throws IOException;

    /**
     * Parses the sheet of a stream that has an index.
     */
    public void parse(InputStream in,
                      String systemId,
                      WorkbookKind kind,
                      String password,
                      int sheetIndex,
                      int headers,
                      TableHandler handler) throws IOException;
}
