/*
 * Colour temperature resource pairing an int value with an IntRangeValidator. It is built with the
 * Builder or created through the private no-arg constructor.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.IntRangeValidator;
import com.elvora.qs.datatype.qse.ResourceBase;

public final class ColorTemperature extends ResourceBase {
    public final int value;
    public final IntRangeValidator range;

    private ColorTemperature() {
        value = 0;
        range = null;
    }

    private ColorTemperature(Builder builder) {
        super(builder.access);
        value = builder.value;
        range = builder.range;
    }

    public static final class Builder {
        private int value = 0;
        private IntRangeValidator range = null;
        private String access;

        public Builder set_value(final int value) {
            this.value = value;
            return this;
        }

        public Builder set_range(final IntRangeValidator range) {
            this.range = range;
            return this;
        }

        public Builder set_access(final String access) {
            this.access = access;
            return this;
        }

        /**
         * Stores value as given without consulting range. Without a set_value call the temperature
         * is 0, and without set_range the range is null.
         */
        public ColorTemperature build() {
            return new ColorTemperature(this);
        }
    }
}
