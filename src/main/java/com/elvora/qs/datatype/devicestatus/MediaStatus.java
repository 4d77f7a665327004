/*
 * Playback snapshot: a state string, the current item's Metadata, elapsed and remaining times in
 * milliseconds, and three Long mode values, all built through its own Builder. It is both a
 * StatusBase list entry and the media field of TunerStatus.
 */
package com.elvora.qs.datatype.devicestatus;

import com.elvora.qs.datatype.mediainfo.Metadata;

/**
 * Media Status Class.
 *
 * <p>Media device status information for the QS protocol.
 */
public final class MediaStatus extends StatusBase {
    public final String state;
    public final Metadata media_info;
    /**
     * Every numeric field is a boxed Long, so null marks a value that was not set, distinct from
     * 0. Elapsed and remaining are stored separately and are not checked against each other; for
     * example, 30000 and 90000 are kept exactly as given.
     */
    public final Long elapsed_time_ms;
    public final Long remaining_time_ms;
    /**
     * The three mode fields hold whatever Long values the builder was given, and nothing here
     * limits their range.
     */
    public final Long shuffle_state;
    public final Long repeat_state;
    public final Long album_repeat_state;

    private MediaStatus() {
        this.state = null;
        this.media_info = null;
        this.elapsed_time_ms = null;
        this.remaining_time_ms = null;
        this.shuffle_state = null;
        this.repeat_state = null;
        this.album_repeat_state = null;
    }

    /**
     * Copies each builder field once; media_info keeps the same Metadata reference the builder
     * held.
     */
    private MediaStatus(Builder builder) {
        this.state = builder.state;
        this.media_info = builder.media_info;
        this.elapsed_time_ms = builder.elapsed_time_ms;
        this.remaining_time_ms = builder.remaining_time_ms;
        this.shuffle_state = builder.shuffle_state;
        this.repeat_state = builder.repeat_state;
        this.album_repeat_state = builder.album_repeat_state;
    }

    public static final class Builder {
        private String state;
        private Metadata media_info;
        private Long elapsed_time_ms;
        private Long remaining_time_ms;
        private Long shuffle_state;
        private Long repeat_state;
        private Long album_repeat_state;

        public MediaStatus build() {
            return new MediaStatus(this);
        }

        public Builder set_state(String state) {
            this.state = state;
            return this;
        }

        public Builder set_media_info(Metadata media_info) {
            this.media_info = media_info;
            return this;
        }

        public Builder set_elapsed_time_ms(Long elapsed_time_ms) {
            this.elapsed_time_ms = elapsed_time_ms;
            return this;
        }

        public Builder set_remaining_time_ms(Long remaining_time_ms) {
            this.remaining_time_ms = remaining_time_ms;
            return this;
        }

        public Builder set_shuffle_state(Long shuffle_state) {
            this.shuffle_state = shuffle_state;
            return this;
        }

        public Builder set_repeat_state(Long repeat_state) {
            this.repeat_state = repeat_state;
            return this;
        }

        public Builder set_album_repeat_state(Long album_repeat_state) {
            this.album_repeat_state = album_repeat_state;
            return this;
        }
    }
}
