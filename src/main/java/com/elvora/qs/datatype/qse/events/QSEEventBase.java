/*
 * Root of the QSE event family. It declares no fields itself and exists so that Jackson can
 * resolve a QSE event's type name to one of six concrete event classes.
 */
package com.elvora.qs.datatype.qse.events;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.elvora.qs.datatype.Event;

/**
 * Each name is the type id Jackson matches to choose the subclass when reading a value declared as
 * this base type. A name not in this list maps to no subclass here.
 */
@JsonSubTypes(
        {
                @JsonSubTypes.Type(name = "QS::QSE::DeviceAddedEvent", value = DeviceAddedEvent.class),
                @JsonSubTypes.Type(name = "QS::QSE::DeviceUpdatedEvent", value = DeviceUpdatedEvent.class),
                @JsonSubTypes.Type(name = "QS::QSE::DeviceRemovedEvent", value = DeviceRemovedEvent.class),
                @JsonSubTypes.Type(name = "QS::QSE::DeviceActionEvent", value = DeviceActionEvent.class),
                @JsonSubTypes.Type(name = "QS::QSE::DeviceStatusEvent", value = DeviceStatusEvent.class),
                @JsonSubTypes.Type(name = "QS::QSE::UpdateAvailableEvent", value = UpdateAvailableEvent.class)
        }
)
public abstract class QSEEventBase extends Event {

}
