/*
 * Event carrying a device id and a message string, with its fields filled during deserialization.
 */
package com.elvora.qs.datatype.qse.events;

public final class DeviceActionEvent extends QSEEventBase {
    public final String device_id = null;
    public final String msg = null;

    private DeviceActionEvent() {
    }
}
