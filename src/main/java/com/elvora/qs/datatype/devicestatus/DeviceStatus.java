/*
 * Top-level status snapshot: a power status string plus a list of StatusBase entries, built
 * through its Builder and embedded in DeviceStatusUpdate.
 */
package com.elvora.qs.datatype.devicestatus;

/**
 * Device Status Class.
 *
 * <p>The device status information for the QS protocol device status
 * updates.
 */
public final class DeviceStatus extends StatusBase {
    public final String power_status;
	/**
	 * Typed as StatusBase, so each element is written with its own "$type" and read back as the
	 * matching subtype. It may even hold a nested DeviceStatus.
	 */
	public final StatusBase[] status_list;

    private DeviceStatus() {
        this.power_status = null;
        this.status_list = null;
    }

    private DeviceStatus(Builder builder) {
        this.power_status = builder.power_status;
        this.status_list = builder.status_list;
    }

    public static final class Builder {
        private String power_status;
        private StatusBase[] status_list;

        public Builder set_power_status(String power_status) {
            this.power_status = power_status;
            return this;
        }

        public Builder set_status_list(StatusBase[] status_list) {
            this.status_list = status_list;
            return this;
        }

        public DeviceStatus build() {
            return new DeviceStatus(this);
        }
    }
}
