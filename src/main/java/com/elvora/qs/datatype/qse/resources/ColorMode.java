/*
 * Resource naming the current colour mode as a free-form string, plus the inherited access value.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBase;

public final class ColorMode extends ResourceBase {
    public final String mode;

    private ColorMode() {
        mode = null;
    }

    private ColorMode(Builder builder) {
        super(builder.access);
        mode = builder.mode;
    }

    public static final class Builder {
        private String mode = null;
        private String access = null;

        public Builder set_mode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder set_access(String access) {
            this.access = access;
            return this;
        }

        /**
         * Both builder fields default to null, so build() on a fresh Builder gives a ColorMode
         * with no mode and no access.
         */
        public ColorMode build() {
            return new ColorMode(this);
        }
    }
}
