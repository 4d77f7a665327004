/*
 * Immutable channel description (callsign, name, id, number, icon list) created through its own
 * Builder. As a StatusBase subtype it can sit in a DeviceStatus status list or inside
 * RecordingInfo.
 */
package com.elvora.qs.datatype.devicestatus;

import com.elvora.qs.datatype.mediainfo.ImageInfo;

/**
 * Channel Info Class.
 *
 * <p>Channel information for the QS protocol device status info objects.
 */
public final class ChannelInfo extends StatusBase {
    public final String callsign;
    public final String name;
    public final String id;
    /**
     * Primitive int, so an unset number reads as 0 rather than null, unlike the Long numbers
     * elsewhere in these types.
     */
    public final int number;
    public final ImageInfo[] icons;

    private ChannelInfo() {
        this.callsign = null;
        this.name = null;
        this.id = null;
        this.number = 0;
        this.icons = null;
    }

    /**
     * Copies the builder's fields as they stand at build time. The icons field keeps the same
     * array reference, so later edits to that array show through this object.
     */
    private ChannelInfo(Builder builder) {
        this.callsign = builder.callsign;
        this.name = builder.name;
        this.id = builder.id;
        this.number = builder.number;
        this.icons = builder.icons;
    }

    public static final class Builder {
        private String callsign;
        private String name;
        private String id;
        private int number;
        private ImageInfo[] icons;

        public ChannelInfo build() {
            return new ChannelInfo(this);
        }

        public Builder set_callsign(String callsign) {
            this.callsign = callsign;
            return this;
        }

        public Builder set_name(String name) {
            this.name = name;
            return this;
        }

        public Builder set_id(String id) {
            this.id = id;
            return this;
        }

        public Builder set_number(int number) {
            this.number = number;
            return this;
        }

        public Builder set_icons(ImageInfo[] icons) {
            this.icons = icons;
            return this;
        }
    }
}
