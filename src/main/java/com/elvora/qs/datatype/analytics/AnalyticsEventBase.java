/*
 * Root of the analytics event types. It extends Event and, through the subtype list, ties each
 * concrete analytics class to a fixed name, so a polymorphic Jackson read of this base type can
 * resolve the concrete class from its type id.
 */
package com.elvora.qs.datatype.analytics;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.elvora.qs.datatype.Event;

/**
 * Analytics Event Base Class.
 *
 * <p>Base class for the analytics event classes in the QS protocol type
 * hierarchy.
 */
@JsonSubTypes({
// CommandObject is the only entry named under QS::Command rather than QS::Analytics, and incoming
// type ids must match these strings exactly.
@JsonSubTypes.Type(value = AddDevice.class, name = "QS::Analytics::AddDevice"),
@JsonSubTypes.Type(value = RemoveDevice.class, name = "QS::Analytics::RemoveDevice"),
@JsonSubTypes.Type(value = UpdateDevice.class, name = "QS::Analytics::UpdateDevice"),
@JsonSubTypes.Type(value = DeviceStatusUpdate.class, name = "QS::Analytics::DeviceStatusUpdate"),
@JsonSubTypes.Type(value = ExecuteCommand.class, name = "QS::Analytics::ExecuteCommand"),
@JsonSubTypes.Type(value = BasicDeviceInfo.class, name = "QS::Analytics::BasicDeviceInfo"),
@JsonSubTypes.Type(value = CommandObject.class, name = "QS::Command::CommandObject")
})
public abstract class AnalyticsEventBase extends Event {
}
