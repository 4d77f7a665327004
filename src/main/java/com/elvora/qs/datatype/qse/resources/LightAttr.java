/*
 * Resource holding a light's transition time as an int, plus the inherited access value.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBase;

public final class LightAttr extends ResourceBase {
    public final int transitionTime;

    private LightAttr() {
        transitionTime = 0;

    }

    private LightAttr(Builder builder) {
        super(builder.access);
        // Unboxes the builder's Integer. The only setter takes an int and the default is 0, so the
        // value is never null here.
        this.transitionTime = builder.transitionTime;
    }

    public static final class Builder {
        private Integer transitionTime = 0;
        private String access;

        public Builder set_transitionTime(int t) {
            this.transitionTime = t;
            return this;
        }

        public Builder set_access(final String access) {
            this.access = access;
            return this;
        }

        public LightAttr build() {
            return new LightAttr(this);
        }
    }
}
