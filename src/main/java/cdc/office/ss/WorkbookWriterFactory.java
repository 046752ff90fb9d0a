package cdc.office.ss;

/**
 * Factory handed to workbook writers when they are created.
 */
public class WorkbookWriterFactory {
}
