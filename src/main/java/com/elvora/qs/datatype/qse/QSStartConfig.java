/*
 * Immutable start configuration that gathers host info, discovery and history flags, a session
 * path, and the nested CECIRStartConfig and QSRFConfig objects. The Builder collects each value
 * through a chaining setter. build() hands the builder to the private constructor, which copies
 * every field across by reference.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

@SuppressWarnings("unused")
public final class QSStartConfig extends Base {
    public final QSHostInfo host_info;
    public final Boolean discover_unknowns;
    public final String session_path;
    public final Boolean enable_history;
    public final CECIRStartConfig cecir_config;
    public final QSRFConfig rf_config;

    /**
     * All six fields are null, matching a build() with no setters called.
     */
    private QSStartConfig() {
        super();
        host_info = null;
        discover_unknowns = null;
        session_path = null;
        enable_history = null;
        cecir_config = null;
        rf_config = null;
    }

    private QSStartConfig(Builder builder) {
        this.host_info = builder.host_info;
        this.discover_unknowns = builder.discover_unknowns;
        this.session_path = builder.session_path;
        this.enable_history = builder.enable_history;
        this.cecir_config = builder.cecir_config;
        this.rf_config = builder.rf_config;
    }

    public static final class Builder {
        /**
         * These fields have package access, so code in this package can also assign them directly;
         * any left unset reach the object as null.
         */
        QSHostInfo host_info;
        Boolean discover_unknowns;
        String session_path;
        Boolean enable_history;
        CECIRStartConfig cecir_config;
        QSRFConfig rf_config;

        /**
         * Each call creates a new QSStartConfig, but nested objects such as rf_config are shared
         * between the results, not copied.
         */
        public QSStartConfig build() {
            return new QSStartConfig(this);
        }

        public Builder set_host_info(QSHostInfo host_info) {
            this.host_info = host_info;
            return this;
        }

        public Builder set_discover_unknowns(Boolean discover_unknowns) {
            this.discover_unknowns = discover_unknowns;
            return this;
        }

        public Builder set_session_path(String session_path) {
            this.session_path = session_path;
            return this;
        }

        public Builder set_enable_history(Boolean enable_history) {
            this.enable_history = enable_history;
            return this;
        }

        public Builder set_cecir_config(CECIRStartConfig cecir_config) {
            this.cecir_config = cecir_config;
            return this;
        }

        public Builder set_rf_config(QSRFConfig rf_config) {
            this.rf_config = rf_config;
            return this;
        }
    }
}
