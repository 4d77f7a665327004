/*
 * Immutable signature holding two string arrays, host names and service names. Each is optional
 * and stays null unless its Builder setter is called. build() passes the builder to the private
 * constructor, which keeps the arrays as given.
 */
package com.elvora.qs.datatype.qse;

@SuppressWarnings("unused")
public final class QSmDNSSignature extends SignatureBase {
    public final String[] host_names;
    public final String[] service_names;

    private QSmDNSSignature () {
        super();
        this.host_names = null;
        this.service_names = null;
    }

    /**
     * Both arrays are shared with whoever passed them in.
     */
    private QSmDNSSignature(Builder builder) {
        this.host_names = builder.host_names;
        this.service_names = builder.service_names;
    }

    public static final class Builder {
        private String[] host_names = null;
        private String[] service_names = null;

        public Builder set_host_names(String[] host_names) {
            this.host_names = host_names;
            return this;
        }

        public Builder set_service_names(String[] service_names) {
            this.service_names = service_names;
            return this;
        }

        public QSmDNSSignature build() {
            return new QSmDNSSignature (this);
        }
    }
}
