/*
 * On/off state resource, created either through the fluent Builder or reflectively through the
 * private no-arg constructor.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBase;

public final class BinarySwitch extends ResourceBase {
    public final Boolean on;

    /**
     * The no-arg constructor leaves on null until a reader sets it, whereas the Builder defaults
     * it to false.
     */
    private BinarySwitch() {
        on = null;
    }

    private BinarySwitch(Builder builder) {
        super(builder.access);
        on = builder.on;
    }

    public static final class Builder {
        private Boolean on = false;
        private String access = null;

        public Builder set_on(Boolean on) {
            this.on = on;
            return this;
        }

        public Builder set_access(final String access) {
            this.access = access;
            return this;
        }

        public BinarySwitch build() {
            return new BinarySwitch(this);
        }
    }
}
