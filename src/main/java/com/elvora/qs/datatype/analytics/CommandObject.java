/*
 * Records one remote command (its name, operation, status and free-form param, response and
 * annotation maps) plus a UTC timestamp and the duration_ms inherited from UserActionEvent.
 */
package com.elvora.qs.datatype.analytics;

import java.util.Map;

/**
 * Command Object Class.
 *
 * <p>
 * Remote Command Object Attributes.
 * </p>
 */
public final class CommandObject extends UserActionEvent {
    public final Long timestamp_utc = null;
    public final String command = null;
    public final String operation = null;
    public final String status = null;
    public final Map params = null;
    public final Map response = null;
    public final Map annotation = null;

    private CommandObject() {
    }
}
