/*
 * RGB colour resource with three int channels and an access value, built with the Builder or
 * created through the private no-arg constructor.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBase;

public final class ColorRGB extends ResourceBase {

    /**
     * The channels are plain ints with no clamping anywhere here. A channel left unset in the
     * Builder is 0, so set_red(255).build() gives (255, 0, 0).
     */
    public final int red, green, blue;

    private ColorRGB() {
        red = 0;
        green = 0;
        blue = 0;
    }

    private ColorRGB(Builder builder) {
        super(builder.access);
        red = builder.red;
        green = builder.green;
        blue = builder.blue;
    }

    public static final class Builder {
        private int red = 0;
        private int green = 0;
        private int blue = 0;
        /**
         * Has no initializer, so it is null unless set_access is called.
         */
        private String access;

        public Builder set_red(final int red) {
            this.red = red;
            return this;
        }

        public Builder set_green(final int green) {
            this.green = green;
            return this;
        }

        public Builder set_blue(final int blue) {
            this.blue = blue;
            return this;
        }

        public Builder set_access(final String access) {
            this.access = access;
            return this;
        }

        public ColorRGB build() {
            return new ColorRGB(this);
        }
    }
}
