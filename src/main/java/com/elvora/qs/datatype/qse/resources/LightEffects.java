/*
 * Resource for a light's alert and effect settings, each a string paired with an EnumValidator. It
 * is built with the Builder or created through the private no-arg constructor, which leaves all
 * four fields null.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.EnumValidator;
import com.elvora.qs.datatype.qse.ResourceBase;

public final class LightEffects extends ResourceBase {
    public final String alert;
    public final String effect;
    public final EnumValidator alertRange;
    public final EnumValidator effectRange;

    private LightEffects() {
        alert = null;
        effect = null;
        alertRange = null;
        effectRange = null;
    }

    /**
     * Copies the four builder fields and passes access to the superclass. The strings are not
     * checked against their validators.
     */
    private LightEffects(Builder builder) {
        super(builder.access);
        alert = builder.alert;
        effect = builder.effect;
        alertRange = builder.alertRange;
        effectRange = builder.effectRange;
    }


    /**
     * Every field starts null, and the setters may be called in any order before build(). Calling
     * build() repeatedly makes separate instances that share the same validator objects.
     */
    public static final class Builder {
        private String access;
        private EnumValidator alertRange;
        private EnumValidator effectRange;
        private String alert = null;
        private String effect = null;

        public Builder set_alert(String alert){
            this.alert = alert;
            return this;
        }

        public Builder set_alertRange(EnumValidator alertRange){
            this.alertRange = alertRange;
            return this;
        }

        public Builder set_effect(String effect){
            this.effect = effect;
            return this;
        }

        public Builder set_effectRange(EnumValidator effectRange){
            this.effectRange = effectRange;
            return this;
        }


        public Builder set_access(String access){
            this.access = access;
            return this;
        }

        public LightEffects build() {
            return new LightEffects(this);
        }
    }
}
