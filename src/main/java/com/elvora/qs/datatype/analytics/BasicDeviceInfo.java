/*
 * Carries a device's brand, model, uuid and type as its own analytics event. It declares its own
 * "$type" property and name, so the same type id is used whether it is reached directly or through
 * AnalyticsEventBase.
 */
package com.elvora.qs.datatype.analytics;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Basic Device Info Class.
 *
 * <p>Holds basic device info attributes.
 */
@JsonSubTypes({
@JsonSubTypes.Type(value = BasicDeviceInfo.class, name = "QS::Analytics::BasicDeviceInfo")})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
 property = "$type")
public final class BasicDeviceInfo extends AnalyticsEventBase {
    public final String brand = null;
    public final String model = null;
    public final String uuid = null;
    public final String type = null;

    private BasicDeviceInfo() {
    }
}
