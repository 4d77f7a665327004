package com.elvora.qs.datatype.analytics;

/**
 * Remove Device Analytics Event.
 */
public class RemoveDevice extends DeviceEvent {

    /**
     * Private, so instances come only from reflective creation, as deserialization does.
     */
    private RemoveDevice() {
    }
}
