/*
 * Common tuner fields (tuner id, channel id, name, signal type). The no-argument constructor
 * leaves them null, and the other constructor copies them from a subclass builder; TunerStatus is
 * the concrete subtype.
 */
package com.elvora.qs.datatype.devicestatus;

/**
 * Tuner Info Class.
 *
 * <p>A conceptual abstract wrapper for the QS protocol tuner device
 * status info objects.
 */
public abstract class TunerInfo extends StatusBase {
    public final String tuner_id;
    public final String channel_id;
    public final String name;
    public final String signal_type;

    protected TunerInfo() {
        this.tuner_id = null;
        this.channel_id = null;
        this.name = null;
        this.signal_type = null;
    }

    protected TunerInfo(Builder builder) {
        this.tuner_id = builder.tuner_id;
        this.channel_id = builder.channel_id;
        this.name = builder.name;
        this.signal_type = builder.signal_type;
    }

    /**
     * These setters return the raw Builder, so a chain through one loses TunerStatus.Builder's own
     * setters and types build() as TunerInfo. Call the subclass setters first.
     */
    public abstract static class Builder<T extends TunerInfo> {
        private String tuner_id;
        private String channel_id;
        private String name;
        private String signal_type;

        public abstract T build();

        public Builder set_tuner_id(String tuner_id) {
            this.tuner_id = tuner_id;
            return this;
        }

        public Builder set_channel_id(String channel_id) {
            this.channel_id = channel_id;
            return this;
        }

        public Builder set_name(String name) {
            this.name = name;
            return this;
        }

        public Builder set_signal_type(String signal_type) {
            this.signal_type = signal_type;
            return this;
        }
    }
}
