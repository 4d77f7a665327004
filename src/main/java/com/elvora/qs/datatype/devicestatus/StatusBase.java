/*
 * Root of every device status type. It extends Base and tells Jackson to write a "$type" property
 * naming the concrete class, so mixed lists such as DeviceStatus.status_list keep their element
 * types through a write and read.
 */
package com.elvora.qs.datatype.devicestatus;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elvora.qs.datatype.Base;

/**
 * Status Base Class.
 *
 * <p>A conceptual abstract wrapper for the QS protocol device status
 * info objects.
 */
@JsonSubTypes({
// Each name here is the type id readers must send. A subclass missing from this list cannot be
// resolved by name when reading a StatusBase.
@JsonSubTypes.Type(value = DeviceStatus.class, name = "QS::DeviceStatus::DeviceStatus"),
@JsonSubTypes.Type(value = AppStatus.class, name = "QS::DeviceStatus::AppStatus"),
@JsonSubTypes.Type(value = InterfaceStatus.class, name = "QS::DeviceStatus::InterfaceStatus"),
@JsonSubTypes.Type(value = MediaStatus.class, name = "QS::DeviceStatus::MediaStatus"),
@JsonSubTypes.Type(value = TunerStatus.class, name = "QS::DeviceStatus::TunerStatus"),
@JsonSubTypes.Type(value = ChannelInfo.class, name = "QS::DeviceStatus::ChannelInfo"),
@JsonSubTypes.Type(value = RecordingInfo.class, name = "QS::DeviceStatus::RecordingInfo")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
 property = "$type")
public abstract class StatusBase extends Base {
}
