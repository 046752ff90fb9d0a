package cdc.office.ss;

import java.io.File;
import java.util.Locale;

/**
 * Kinds of workbook files, known by their extension.
 */
public enum WorkbookKind {
    ACCDB,
    MDB;

    /**
     * @param file The file.
     * @return The kind that the extension of {@code file}'s name names, in any case,
     *         or {@code null} for any other name.
     */
    public static WorkbookKind from(File file) {
        final String name = file.getName().toLowerCase(Locale.ROOT);
        for (final WorkbookKind kind : values()) {
            if (name.endsWith("." + kind.name().toLowerCase(Locale.ROOT))) {
                return kind;
            }
        }
        return null;
    }
}
