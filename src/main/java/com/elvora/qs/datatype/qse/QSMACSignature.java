/*
 * Immutable signature holding a QSAddress array; callers set it on the nested Builder, and build()
 * passes the builder to the private constructor.
 */
package com.elvora.qs.datatype.qse;

@SuppressWarnings("unused")
public final class QSMACSignature extends SignatureBase {
    public final QSAddress[] mac_address;

    private QSMACSignature () {
        super();
        this.mac_address = null;
    }

    private QSMACSignature(Builder builder) {
        // Stores the caller's array itself, not a copy.
        this.mac_address = builder.mac_address;
    }

    public static final class Builder {
        private QSAddress[] mac_address = null;

        public Builder set_mac_address(QSAddress[] mac_address) {
            this.mac_address = mac_address;
            return this;
        }

        public QSMACSignature build() {
            return new QSMACSignature (this);
        }
    }
}
