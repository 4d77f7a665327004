/*
 * Common fields for interface status entries: type, number and two names. The no-argument
 * constructor sets them to null, and the other constructor copies them from a subclass builder
 * such as InterfaceStatus.Builder.
 */
package com.elvora.qs.datatype.devicestatus;

/**
 * Interface Info Class.
 *
 * <p>A conceptual abstract wrapper for the QS protocol interface
 * device status info objects.
 */
public abstract class InterfaceInfo extends StatusBase {
    public final String interface_type;
    /**
     * Boxed Long, so an unset number stays null rather than 0.
     */
    public final Long number;
    public final String informal_name;
    public final String assigned_name;

    protected InterfaceInfo() {
        this.interface_type = null;
        this.number = null;
        this.informal_name = null;
        this.assigned_name = null;
    }

    protected InterfaceInfo(Builder builder) {
        this.interface_type = builder.interface_type;
        this.number = builder.number;
        this.informal_name = builder.informal_name;
        this.assigned_name = builder.assigned_name;
    }

    /**
     * Base setters return the raw Builder, which drops the subclass type. Either call subclass
     * setters like set_status first or keep the concrete builder in its own variable, since a
     * chain through a base setter ends with build() typed as InterfaceInfo.
     */
    public abstract static class Builder<T extends InterfaceInfo> {
        private String interface_type;
        private Long number;
        private String informal_name;
        private String assigned_name;

        public abstract T build();

        public Builder set_interface_type(String interface_type) {
            this.interface_type = interface_type;
            return this;
        }

        public Builder set_number(Long number) {
            this.number = number;
            return this;
        }

        public Builder set_informal_name(String informal_name) {
            this.informal_name = informal_name;
            return this;
        }

        public Builder set_assigned_name(String assigned_name) {
            this.assigned_name = assigned_name;
            return this;
        }
    }
}
