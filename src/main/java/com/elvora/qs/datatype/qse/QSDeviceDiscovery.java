/*
 * Describes one way a device was discovered: a type string, a signature, a guid and a predictive
 * string. All four are set through the chained Builder and fixed once built.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public final class QSDeviceDiscovery extends Base {
    public final String type;
    /**
     * Typed as the abstract SignatureBase, so the concrete signature, such as QSHDMISignature, can
     * vary per discovery entry; null if unset.
     */
    public final SignatureBase signature;
    public final String guid;
    public final String predictive;

    private QSDeviceDiscovery() {
        type = null;
        signature = null;
        guid = null;
        predictive = null;
    }

    private QSDeviceDiscovery(Builder builder) {
        type = builder.type;
        signature = builder.signature;
        guid = builder.guid;
        predictive = builder.predictive;

    }

    /**
     * Every setter returns the same builder, so the four fields can be set in any order before
     * build.
     */
    public static final class Builder {
        private String type;
        private SignatureBase signature;
        private String guid;
        private String predictive;

        public QSDeviceDiscovery build(){
            return new QSDeviceDiscovery(this);
        }

        public Builder set_guid(String v) {
            guid = v;
            return this;
        }

        public Builder set_predictive(String v) {
            predictive = v;
            return this;
        }

        public Builder set_signature(SignatureBase v) {
            signature = v;
            return this;
        }

        public Builder set_type(String v) {
            type = v;
            return this;
        }
    }
}
