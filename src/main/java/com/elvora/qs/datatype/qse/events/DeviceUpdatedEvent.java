/*
 * Event carrying the QSDevice in its updated form, with the field filled during deserialization.
 */
package com.elvora.qs.datatype.qse.events;

import com.elvora.qs.datatype.qse.QSDevice;

public final class DeviceUpdatedEvent extends QSEEventBase {
    public final QSDevice device = null;

    private DeviceUpdatedEvent() {
    }
}
