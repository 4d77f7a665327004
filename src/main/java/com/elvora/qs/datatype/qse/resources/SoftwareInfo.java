/*
 * Resource reporting the software version, update state and last install timestamp as strings,
 * plus the inherited access value.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBase;

public final class SoftwareInfo extends ResourceBase {
    public final String version;
    public final String updateState;
    public final String lastInstallTs;

    /**
     * Public, unlike the private constructors of most sibling resources, so any caller can create
     * an all-null instance here or construct one directly from a Builder.
     */
    public SoftwareInfo(){
        version = null;
        updateState = null;
        lastInstallTs = null;
    }

    public SoftwareInfo(Builder builder){
        super(builder.access);
        version = builder.version;
        updateState = builder.updateState;
        lastInstallTs = builder.lastInstallTs;
    }

    public static final class Builder {
        private String version;
        private String updateState;
        private String lastInstallTs;
        private String access;

        public Builder set_version(String version) {
            this.version = version;
            return this;
        }

        public Builder set_updateState(String updateState) {
            this.updateState = updateState;
            return this;
        }

        public Builder set_lastInstallTs(String lastInstallTs) {
            this.lastInstallTs = lastInstallTs;
            return this;
        }

        public Builder set_access(String access){
            this.access = access;
            return this;
        }

        /**
         * Fields that are not set stay null. lastInstallTs is kept as the string given, with no
         * date parsing.
         */
        public SoftwareInfo build() {
            return new SoftwareInfo(this);
        }
    }
}
