/*
 * Event pairing a device id with that device's DeviceStatus, with both fields filled during
 * deserialization.
 */
package com.elvora.qs.datatype.qse.events;

import com.elvora.qs.datatype.devicestatus.DeviceStatus;

public final class DeviceStatusEvent extends QSEEventBase {
    public final String device_id = null;
    public final DeviceStatus device_status = null;

    private DeviceStatusEvent() {
    }
}
