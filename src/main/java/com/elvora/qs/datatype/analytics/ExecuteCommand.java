package com.elvora.qs.datatype.analytics;

/**
 * Execute Command Analytics Event Class.
 *
 * <p>QS Remote Command Analytics Event Attributes.
 */
public final class ExecuteCommand extends AnalyticsEventBase {
    /**
     * Extends AnalyticsEventBase directly, so the device fields are declared here and there is no
     * services field.
     */
    public final Long timestamp_utc = null;
    public final String brand = null;
    public final String model = null;
    public final String uuid = null;
    public final String type = null;

	public final CommandObject cmd_obj = null;

    private ExecuteCommand() {
    }
}
