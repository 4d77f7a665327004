package com.elvora.qs.datatype.qse;

@SuppressWarnings("unused")
public final class QSRFPALProtocolUDP extends QSRFPALProtocolBase {

    /**
     * Boxed Long, so an unset port is null rather than 0. Values are stored as given, with no
     * range applied.
     */
    public final Long pal_tx_port;
    public final Long pal_rx_port;

    /**
     * Private and unused here, so only reflection can reach it.
     */
    private QSRFPALProtocolUDP () {
        super();
        this.pal_tx_port = null;
        this.pal_rx_port = null;
    }

    private QSRFPALProtocolUDP(Builder builder) {
        this.pal_rx_port = builder.pal_rx_port;
        this.pal_tx_port = builder.pal_tx_port;
    }

    /**
     * Builder used for creating a new QSRFPALProtocolUDP object.
     *
     * The following methods can be used to set fields:
     *
     * Optional fields:
     * set_pal_rx_port(Long)
     * set_pal_tx_port(Long)
     *
     * Any set methods not called will use default values.
     *
     * After setting values, build() returns a QSRFPALProtocolUDP object.
     */


    public static final class Builder {
        /**
         * Both defaults are null, so a port that is never set stays null after build().
         */
        private Long pal_tx_port = null;
        private Long pal_rx_port = null;

        public Builder set_pal_tx_port(Long pal_tx_port) {
            this.pal_tx_port = pal_tx_port;
            return this;
        }

        public Builder set_pal_rx_port(Long pal_rx_port) {
            this.pal_rx_port = pal_rx_port;
            return this;
        }

        public QSRFPALProtocolUDP build() {
            return new QSRFPALProtocolUDP(this);
        }
    }//END Builder

}
