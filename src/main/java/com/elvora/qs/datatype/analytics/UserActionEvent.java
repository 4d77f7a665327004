package com.elvora.qs.datatype.analytics;

/**
 * User Action Event Class.
 *
 * <p>A conceptual abstract wrapper for the QS protocol user
 * action analytics events.
 */
public abstract class UserActionEvent extends AnalyticsEventBase {
    /**
     * Boxed, so an absent duration stays null rather than reading as 0.
     */
    public final Long duration_ms = null;

    protected UserActionEvent() {
    }
}
