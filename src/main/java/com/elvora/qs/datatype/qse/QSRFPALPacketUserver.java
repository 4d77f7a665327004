/*
 * Holds the same three header and handshake strings as QSRFPALPacketSimple, with the same Builder
 * pattern. Being a separate subclass of QSRFPALPacketBase lets code holding the base type tell the
 * two kinds apart by class.
 */
package com.elvora.qs.datatype.qse;

@SuppressWarnings("unused")
public final class QSRFPALPacketUserver extends QSRFPALPacketBase {
    public final String pal_header_feature_id;
    public final String pal_header_remote_id;
    public final String pal_handshake_type;

    /**
     * Gives all three fields null; a Builder with no setters called produces the same state.
     */
    private QSRFPALPacketUserver () {
        super();
        this.pal_header_feature_id = null;
        this.pal_header_remote_id = null;
        this.pal_handshake_type = null;
    }

    private QSRFPALPacketUserver(Builder builder) {
        this.pal_header_feature_id = builder.pal_header_feature_id;
        this.pal_header_remote_id = builder.pal_header_remote_id;
        this.pal_handshake_type = builder.pal_handshake_type;
    }

    /**
     * Builder fields start null, and each setter overwrites one of them and returns the builder
     * for chaining. build() reads them only at the time it is called.
     */
    public static final class Builder {
        private String pal_header_feature_id;
        private String pal_header_remote_id;
        private String pal_handshake_type;

        public Builder set_pal_header_feature_id(String pal_header_feature_id) {
            this.pal_header_feature_id = pal_header_feature_id;
            return this;
        }

        public Builder set_pal_header_remote_id(String pal_header_remote_id) {
            this.pal_header_remote_id = pal_header_remote_id;
            return this;
        }

        public Builder set_pal_handshake_type(String pal_handshake_type) {
            this.pal_handshake_type = pal_handshake_type;
            return this;
        }

        public QSRFPALPacketUserver build() {
            return new QSRFPALPacketUserver(this);
        }
    }
}
