package cdc.office.ss;

import java.util.EnumSet;
import java.util.Set;

/**
 * Factory handed to sheet parsers when they are created, with the features they read.
 */
public class SheetParserFactory {
    private final Set<Feature> enabled = EnumSet.noneOf(Feature.class);

    /**
     * Features that change how parsers work. All are disabled at first.
     */
    public enum Feature {
        /**
         * The UCanAccess parser keeps its working copy of the database on disk rather than in memory.
         */
        UCANACCESS_NO_MEMORY
    }

    public SheetParserFactory enable(Feature feature) {
        enabled.add(feature);
        return this;
    }

    public boolean isEnabled(Feature feature) {
        return enabled.contains(feature);
    }
}
