/*
 * Event announcing an available update by its version string, with the field filled during
 * deserialization.
 */
package com.elvora.qs.datatype.qse.events;

public final class UpdateAvailableEvent extends QSEEventBase {
    public final String version = null;

    private UpdateAvailableEvent() {
    }
}
