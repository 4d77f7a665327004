/*
 * Immutable RF configuration that pairs an array of protocol descriptions with an array of packet
 * descriptions. Both arrays are typed by their abstract bases, so any subclass can be mixed in.
 * Values are gathered on the Builder, whose setters chain and may be called in any order.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

@SuppressWarnings("unused")
public final class QSRFConfig extends Base {
    public final QSRFPALProtocolBase[] rf_pal_protocol;
    public final QSRFPALPacketBase[] rf_pal_packet;

    /**
     * Leaves both arrays null, which is also what build() gives when no setter was called.
     */
    private QSRFConfig() {
        super();
        this.rf_pal_protocol = null;
        this.rf_pal_packet = null;
    }

    private QSRFConfig(Builder builder) {
        // Both arrays are kept by reference, so later writes to them show through this object.
        this.rf_pal_protocol = builder.rf_pal_protocol;
        this.rf_pal_packet = builder.rf_pal_packet;
    }

    public static final class Builder {
        private QSRFPALProtocolBase[] rf_pal_protocol;
        private QSRFPALPacketBase[] rf_pal_packet;

        public Builder set_rf_pal_protocol(QSRFPALProtocolBase[] rf_pal_protocol) {
            this.rf_pal_protocol = rf_pal_protocol;
            return this;
        }

        public Builder set_rf_pal_packet(QSRFPALPacketBase[] rf_pal_packet) {
            this.rf_pal_packet = rf_pal_packet;
            return this;
        }

        public QSRFConfig build() {
            return new QSRFConfig(this);
        }
    }
}
