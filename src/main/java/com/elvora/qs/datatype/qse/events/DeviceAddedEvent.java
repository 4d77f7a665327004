/*
 * Event carrying the QSDevice that was added, with the field filled during deserialization.
 */
package com.elvora.qs.datatype.qse.events;

import com.elvora.qs.datatype.qse.QSDevice;

public final class DeviceAddedEvent extends QSEEventBase {
    public final QSDevice device = null;

    private DeviceAddedEvent() {
    }
}
