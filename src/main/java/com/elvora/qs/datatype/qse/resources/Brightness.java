/*
 * Brightness resource pairing an int value with an IntRangeValidator for that value. It is built
 * with the Builder or created through the private no-arg constructor.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.IntRangeValidator;
import com.elvora.qs.datatype.qse.ResourceBase;

public final class Brightness extends ResourceBase {
    public final int value;
    public final IntRangeValidator range;

    private Brightness() {
        value = 0;
        range = null;
    }

    private Brightness(Builder builder) {
        super(builder.access);
        value = builder.value;
        range = builder.range;
    }

    public static final class Builder {
        private int value = 0;
        private IntRangeValidator range;
        private String access = null;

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
         * No range check happens here: a value of 150 with a 0–100 range is stored unchanged. The
         * range stays null unless set_range was called.
         */
        public Brightness build() {
            return new Brightness(this);
        }
    }
}
