/*
 * Immutable two-float point (x, y) built through its Builder. It extends Base, so it has no access
 * field.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.Base;

public final class Coordinates extends Base {

    public final float x;
    public final float y;

    private Coordinates() {
        x = 0;
        y = 0;
    }

    private Coordinates(Builder builder) {
        x = builder.x;
        y = builder.y;
    }

    public static final class Builder {
        private float x = 0;
        private float y = 0;

        public Builder set_x(float x) {
            this.x = x;
            return this;
        }

        public Builder set_y(float y) {
            this.y = y;
            return this;
        }

        /**
         * Axes that are not set default to 0f. For example, set_x(0.3f).build() gives (0.3, 0.0).
         */
        public Coordinates build() {
            return new Coordinates(this);
        }
    }

}
