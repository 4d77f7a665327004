/*
 * Holds one immutable configuration file name, built through the nested Builder:
 * set_config_filename records the name and build copies it into a new instance.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public final class CECIRStartConfig extends Base {
    public final String config_filename;

    /**
     * Leaves the name null, and is reachable only from within the class or by reflection.
     */
    private CECIRStartConfig() {
        this.config_filename = null;
    }

    private CECIRStartConfig(Builder builder) {
        this.config_filename = builder.config_filename;
    }

    public static final class Builder {
        private String config_filename;

        public CECIRStartConfig build() {
            return new CECIRStartConfig(this);
        }

        public Builder set_config_filename(String v){
            config_filename = v;
            return this;
        }
    }
}
