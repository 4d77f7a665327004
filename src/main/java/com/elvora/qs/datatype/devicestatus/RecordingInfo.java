/*
 * Describes one recording by combining an id with its Metadata, a StartTime and the ChannelInfo it
 * was taken from, all supplied through its Builder.
 */
package com.elvora.qs.datatype.devicestatus;

import com.elvora.qs.datatype.mediainfo.Metadata;
import com.elvora.qs.datatype.mediainfo.StartTime;

/**
 * Recording Info Class.
 *
 * <p>Recording info for a QS protocol device status update.
 */
public final class RecordingInfo extends StatusBase {
    /**
     * Boxed Long, so a recording without an id reads as null rather than 0.
     */
    public final Long recording_id;
    public final Metadata recording_info;
    public final StartTime recording_time;
    /**
     * ChannelInfo is itself a StatusBase subtype, so this nested object is written with its own
     * "$type" entry and read back as ChannelInfo.
     */
    public final ChannelInfo recording_channel;

    private RecordingInfo() {
        this.recording_id = null;
        this.recording_info = null;
        this.recording_time = null;
        this.recording_channel = null;
    }

    private RecordingInfo(Builder builder) {
        this.recording_id = builder.recording_id;
        this.recording_info = builder.recording_info;
        this.recording_time = builder.recording_time;
        this.recording_channel = builder.recording_channel;
    }

    public static final class Builder {
        private Long recording_id;
        private Metadata recording_info;
        private StartTime recording_time;
        private ChannelInfo recording_channel;

        /**
         * build() may run with any field unset, and each missing part stays null in the result.
         * The same builder can go on to produce further instances.
         */
        public RecordingInfo build() {
            return new RecordingInfo(this);
        }

        public Builder set_recording_id(Long recording_id) {
            this.recording_id = recording_id;
            return this;
        }

        public Builder set_recording_info(Metadata recording_info) {
            this.recording_info = recording_info;
            return this;
        }

        public Builder set_recording_time(StartTime recording_time) {
            this.recording_time = recording_time;
            return this;
        }

        public Builder set_recording_channel(ChannelInfo recording_channel) {
            this.recording_channel = recording_channel;
            return this;
        }
    }
}
