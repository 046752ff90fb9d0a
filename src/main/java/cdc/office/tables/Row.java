package cdc.office.tables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable row of values, in column order. Values are kept as they are given, and may be null.
 *
 * @param values The values.
 */
public record Row(List<Object> values) {
    public Row {
        values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder of rows, that can be cleared and used again.
     */
    public static final class Builder {
        private final List<Object> values = new ArrayList<>();

        private Builder() {
        }

        public Builder addValue(Object value) {
            values.add(value);
            return this;
        }

        public Builder clear() {
            values.clear();
            return this;
        }

        public Row build() {
            return new Row(values);
        }
    }
}
