package cdc.office.tables;

/**
 * Where a row stands in a table.
 *
 * @param section The section of the row.
 * @param sectionNumber The number of the row in its section, from 1.
 * @param globalNumber The number of the row in the table, from 1.
 */
public record RowLocation(TableSection section,
                          int sectionNumber,
                          int globalNumber) {
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder of locations, that counts rows as they are read.
     */
    public static final class Builder {
        private final int[] sectionNumbers = new int[TableSection.values().length];
        private TableSection section = null;
        private int globalNumber = 0;

        private Builder() {
        }

        /**
         * Counts one more row of a section, and one more row in the table.
         *
         * @param section The section of the new row.
         * @return This builder.
         */
        public Builder incrementNumbers(TableSection section) {
            this.section = section;
            sectionNumbers[section.ordinal()]++;
            globalNumber++;
            return this;
        }

        public RowLocation build() {
            return new RowLocation(section, sectionNumbers[section.ordinal()], globalNumber);
        }
    }
}
