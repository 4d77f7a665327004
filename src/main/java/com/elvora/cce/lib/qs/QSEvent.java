/*
 * Pairs an Event with its NotificationType in two public fields that the constructor sets and
 * callers may reassign.
 */
package com.elvora.cce.lib.qs;

import com.elvora.cce.lib.datatype.NotificationType;
import com.elvora.qs.datatype.Event;

public final class QSEvent {
    public Event Data;
    public NotificationType Type;

    public QSEvent(Event data, NotificationType type){
        Data = data;
        Type = type;
    }

}
