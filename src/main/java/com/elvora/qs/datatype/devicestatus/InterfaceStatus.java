/*
 * Concrete interface status entry that adds a status string to InterfaceInfo's fields. Its Builder
 * fills both layers, and build() passes the builder to the private constructor, which lets super
 * copy the base fields first.
 */
package com.elvora.qs.datatype.devicestatus;

/**
 * Interface Status Class.
 *
 * <p>Device interface status information for the QS protocol.
 */
public final class InterfaceStatus extends InterfaceInfo {
    public final String status;

    private InterfaceStatus() {
        this.status = null;
    }

    private InterfaceStatus(Builder builder) {
        super(builder);
        this.status = builder.status;
    }

    public static final class Builder extends InterfaceInfo.Builder<InterfaceStatus> {
        private String status;

        public InterfaceStatus build() {
            return new InterfaceStatus(this);
        }

        public Builder set_status(String status) {
            this.status = status;
            return this;
        }
    }
}
