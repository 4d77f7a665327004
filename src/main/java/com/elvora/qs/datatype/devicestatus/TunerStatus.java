/*
 * Full tuner report: the TunerInfo identity fields plus a status string, the current MediaStatus,
 * station callsign, name and icon, and the active input. Its Builder collects both layers, and
 * build() hands the builder to the private constructor, which copies the TunerInfo fields through
 * super before its own.
 */
package com.elvora.qs.datatype.devicestatus;

import com.elvora.qs.datatype.mediainfo.ImageInfo;

/**
 * Tuner Status Class.
 *
 * <p>Tuner status information for a QS protocol device status update.
 */
public final class TunerStatus extends TunerInfo {
    public final String status;
    /**
     * Nested MediaStatus, itself a StatusBase subtype, so it carries its own "$type" when
     * serialized.
     */
    public final MediaStatus media;
    public final String station_callsign;
    public final String station_name;
    /**
     * A single ImageInfo, not an array like ChannelInfo.icons.
     */
    public final ImageInfo station_icon;
    public final String active_input;

    private TunerStatus() {
        this.status = null;
        this.media = null;
        this.station_callsign = null;
        this.station_name = null;
        this.station_icon = null;
        this.active_input = null;
    }

    private TunerStatus(Builder builder) {
        super(builder);
        this.status = builder.status;
        this.media = builder.media;
        this.station_callsign = builder.station_callsign;
        this.station_name = builder.station_name;
        this.station_icon = builder.station_icon;
        this.active_input = builder.active_input;
    }

    /**
     * Its own setters return TunerStatus.Builder and keep the chain typed. For example, new
     * TunerStatus.Builder().set_status(s).set_tuner_id(t) is fine, but set_status after
     * set_tuner_id does not compile, and build() at the end of that chain is typed as TunerInfo.
     */
    public static final class Builder extends TunerInfo.Builder<TunerStatus> {
        private String status;
        private MediaStatus media;
        private String station_callsign;
        private String station_name;
        private ImageInfo station_icon;
        private String active_input;

        public TunerStatus build() {
            return new TunerStatus(this);
        }

        public Builder set_status(String status) {
            this.status = status;
            return this;
        }

        public Builder set_media(MediaStatus media) {
            this.media = media;
            return this;
        }

        public Builder set_station_callsign(String station_callsign) {
            this.station_callsign = station_callsign;

            return this;
        }

        public Builder set_station_name(String station_name) {
            this.station_name = station_name;
            return this;
        }

        public Builder set_station_icon(ImageInfo station_icon) {
            this.station_icon = station_icon;
            return this;
        }

        public Builder set_active_input(String active_input) {
            this.active_input= active_input;
            return this;
        }
    }
}
