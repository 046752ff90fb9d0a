package cdc.office.ss;

/**
 * A validation of the content of cells, handed to a workbook writer.
 */
public class ContentValidation {
}
