/*
 * Hue/saturation colour resource in which hue is a double and saturation an int, each paired with
 * its own range validator of the matching numeric type. Instances come from the Builder or from
 * reflective creation through the private no-arg constructor, which leaves both validators null
 * and both numbers at 0.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.DoubleRangeValidator;
import com.elvora.qs.datatype.qse.IntRangeValidator;
import com.elvora.qs.datatype.qse.ResourceBase;

public final class ColorHSV extends ResourceBase {
    public final double hue;
    public final int saturation;
    public final IntRangeValidator saturationRange;
    public final DoubleRangeValidator hueRange;

    private ColorHSV() {
        hue = 0;
        saturation = 0;
        saturationRange = null;
        hueRange = null;
    }

    /**
     * Copies each builder field by value or reference, so reusing the builder afterwards leaves
     * this object unchanged, though the validator objects themselves are shared with the builder.
     */
    private ColorHSV(Builder builder) {
        super(builder.access);
        hue = builder.hue;
        saturation = builder.saturation;
        saturationRange = builder.saturationRange;
        hueRange = builder.hueRange;
    }

    public static final class Builder {
        private double hue = 0;
        private int saturation = 0;
        private IntRangeValidator saturationRange = null;
        private DoubleRangeValidator hueRange = null;
        private String access = null;

        public Builder set_hue(double hue) {
            this.hue = hue;
            return this;
        }

        public Builder set_saturation(int saturation) {
            this.saturation = saturation;
            return this;
        }

        public Builder set_saturationRange(IntRangeValidator saturationRange) {
            this.saturationRange = saturationRange;
            return this;
        }

        public Builder set_hueRange(DoubleRangeValidator hueRange) {
            this.hueRange = hueRange;
            return this;
        }

        public Builder set_access(String access) {
            this.access = access;
            return this;
        }

        /**
         * No validation is done: hue and saturation are stored even when they fall outside
         * hueRange or saturationRange, and any range not set stays null.
         */
        public ColorHSV build() {
            return new ColorHSV(this);
        }
    }
}
