/*
 * Resource giving a colour as an xy Coordinates point together with a ColorGamut, plus the
 * inherited access value.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBase;

public final class ColorSpaceCoordinates extends ResourceBase {
    public final Coordinates xy;
    public final ColorGamut colorGamut;

    /**
     * Unlike most resources in this package, both constructors here are public, so callers can
     * skip the Builder. The no-arg form leaves xy and colorGamut null.
     */
    public ColorSpaceCoordinates() {
        xy = null;
        colorGamut = null;
    }

    /**
     * Takes the builder's Coordinates and ColorGamut references as they are, so both objects are
     * shared with the builder rather than copied.
     */
    public ColorSpaceCoordinates(Builder builder) {
        super(builder.access);
        xy = builder.xy;
        colorGamut = builder.colorGamut;
    }

    public static final class Builder {
        private Coordinates xy = null;
        private ColorGamut colorGamut = null;
        private String access;

        public Builder set_xy(Coordinates value) {
            xy = value;
            return this;
        }

        public Builder set_colorGamut(ColorGamut colorGamut) {
            this.colorGamut = colorGamut;
            return this;
        }

        public Builder set_access(String access) {
            this.access = access;
            return this;
        }

        public ColorSpaceCoordinates build() {
            return new ColorSpaceCoordinates(this);
        }
    }
}
