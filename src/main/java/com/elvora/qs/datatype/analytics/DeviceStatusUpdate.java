/*
 * Device event that adds a nested DeviceStatus snapshot to the brand, model, uuid, type and
 * services fields from DeviceEvent.
 */
package com.elvora.qs.datatype.analytics;

import com.elvora.qs.datatype.devicestatus.DeviceStatus;

/**
 * Device Status Update Analytics Event.
 */
public final class DeviceStatusUpdate extends DeviceEvent {
    public final DeviceStatus dev_status = null;

    private DeviceStatusUpdate() {
    }
}
