/*
 * Colour gamut description holding a type string and an array of Coordinates. It extends Base
 * rather than ResourceBase, so it carries no access value.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.Base;

public final class ColorGamut extends Base {
    public final Coordinates[] coordinates;
    public final String type;

    private ColorGamut() {
        coordinates = null;
        type = null;
    }

    private ColorGamut(Builder builder) {
        type = builder.type;
        coordinates = builder.coordinates;
    }

    public static final class Builder {
        private Coordinates[] coordinates;
        private String type;

        /**
         * Stores the caller's array reference itself, so later changes to that array show through
         * the built ColorGamut.
         */
        public Builder set_coordinates(final Coordinates[] coordinates) {
            this.coordinates = coordinates;
            return this;
        }

        public Builder set_type(final String type) {
            this.type = type;
            return this;
        }

        public ColorGamut build() {
            return new ColorGamut(this);
        }
    }
}
