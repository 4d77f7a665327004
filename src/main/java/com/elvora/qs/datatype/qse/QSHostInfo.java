/*
 * Describes a host by name, two address strings (host_ip and host_ip6), type and MAC address, all
 * plain strings with no format check. The chained Builder collects them and build freezes them
 * into an instance.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public final class QSHostInfo extends Base {
    public final String host_name;
    public final String host_ip;
    public final String host_ip6;
    public final String host_type;
    public final String host_mac;

    private QSHostInfo() {
        host_name = null;
        host_ip = null;
        host_ip6 = null;
        host_type = null;
        host_mac = null;
    }

    /**
     * Copies each string as received: empty or malformed values pass through unchanged, and unset
     * ones stay null.
     */
    private QSHostInfo(Builder builder) {
        host_name = builder.host_name;
        host_ip = builder.host_ip;
        host_ip6 = builder.host_ip6;
        host_type = builder.host_type;
        host_mac = builder.host_mac;

    }

    /**
     * Setters can run in any order and repeat. Build may be called more than once, each call
     * making a new QSHostInfo.
     */
    public static final class Builder {
        private String host_name;
        private String host_ip;
        private String host_ip6;
        private String host_type;
        private String host_mac;

        public QSHostInfo build(){
            return new QSHostInfo(this);
        }

        public Builder set_host_ip(String v) {
            host_ip = v;
            return this;
        }

        public Builder set_host_ip6(String v) {
            host_ip6 = v;
            return this;
        }

        public Builder set_host_mac(String v) {
            host_mac = v;
            return this;
        }

        public Builder set_host_name(String v) {
            host_name = v;
            return this;
        }

        public Builder set_host_type(String v) {
            host_type = v;
            return this;
        }

    }
}
