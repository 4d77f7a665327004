/*
 * Records one device status history item: an id, a UTC timestamp, the device's brand, model, uuid
 * and type, and the DeviceStatus itself. Values are gathered by the chained Builder and copied
 * into an immutable entry by build. The private no-argument constructor yields an all-null entry.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;
import com.elvora.qs.datatype.devicestatus.DeviceStatus;

public final class HistoryDeviceStatusEntry extends Base {
    /**
     * Boxed Long, so an entry built without set_id has a null id rather than 0.
     */
    public final Long id;
    /**
     * The code fixes no unit or epoch beyond the UTC name; it stores whatever number the builder
     * received.
     */
    public final Long timestamp_utc;
    public final String brand;
    public final String model;
    public final String uuid;
    public final String type;
    /**
     * Final fixes only the reference, not the contents of the DeviceStatus object it points to.
     */
    public final DeviceStatus dev_status;

    private HistoryDeviceStatusEntry() {
        id = null;
        timestamp_utc = null;
        brand = null;
        model = null;
        uuid = null;
        type = null;
        dev_status = null;
    }

    private HistoryDeviceStatusEntry(Builder builder) {
        id = builder.id;
        timestamp_utc = builder.timestamp_utc;
        brand = builder.brand;
        model = builder.model;
        uuid = builder.uuid;
        type = builder.type;
        dev_status = builder.dev_status;

    }

    /**
     * Setters return the builder for chaining and can be called in any order; fields never set
     * stay null in the built entry.
     */
    public static final class Builder {
        private Long id;
        private Long timestamp_utc;
        private String brand;
        private String model;
        private String uuid;
        private String type;
        private DeviceStatus dev_status;

        public HistoryDeviceStatusEntry build(){
            return new HistoryDeviceStatusEntry(this);
        }

        public Builder set_brand(String v) {
            brand = v;
            return this;
        }

        public Builder set_dev_status(DeviceStatus v) {
            dev_status = v;
            return this;
        }

        public Builder set_id(Long v) {
            id = v;
            return this;
        }

        public Builder set_model(String v) {
            model = v;
            return this;
        }

        public Builder set_timestamp_utc(Long v) {
            timestamp_utc = v;
            return this;
        }

        public Builder set_type(String v) {
            type = v;
            return this;
        }

        public Builder set_uuid(String v) {
            uuid = v;
            return this;
        }
    }
}
