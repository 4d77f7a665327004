package com.elvora.qs.datatype.analytics;

/**
 * Device Event Class.
 *
 * <p>A conceptual abstract wrapper for the QS protocol device
 * analytics events.
 */
public abstract class DeviceEvent extends AnalyticsEventBase {
    /**
     * Shared by AddDevice, RemoveDevice, UpdateDevice and DeviceStatusUpdate; ExecuteCommand
     * declares some of these itself.
     */
    public final String brand = null;
    public final String model = null;
    public final String uuid = null;
    public final String type = null;
    public final String[] services = null;

    protected DeviceEvent() {
    }
}
