package com.elvora.qs.datatype.analytics;

/**
 * Update Device Analytics Event.
 */
public final class UpdateDevice extends DeviceEvent {

    /**
     * Private, so instances come only from reflective creation, as deserialization does.
     */
    private UpdateDevice() {
    }
}
