package com.elvora.qs.datatype.analytics;

/**
 * Add Device Analytics Event
 */
public final class AddDevice extends DeviceEvent {
    /**
     * Private, so instances come only from reflective creation, as Jackson deserialization does.
     */
    private AddDevice() {

    }
}
