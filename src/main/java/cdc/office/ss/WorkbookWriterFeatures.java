package cdc.office.ss;

/**
 * Features handed to a workbook writer.
 */
public class WorkbookWriterFeatures {
    /**
     * Optional features that a writer may support. None is defined yet.
     */
    public enum Feature {
    }
}
