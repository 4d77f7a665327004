/*
 * Immutable packet description of three strings: a feature id and a remote id for the header, plus
 * a handshake type. All three are filled in through the chained setters of the nested Builder.
 */
package com.elvora.qs.datatype.qse;

@SuppressWarnings("unused")
public final class QSRFPALPacketSimple extends QSRFPALPacketBase {
    public final String pal_header_feature_id;
    public final String pal_header_remote_id;
    public final String pal_handshake_type;

    /**
     * Yields an object with all three strings null, the same result as building without calling
     * any setter.
     */
    private QSRFPALPacketSimple () {
        super();
        this.pal_header_feature_id = null;
        this.pal_header_remote_id = null;
        this.pal_handshake_type = null;
    }

    private QSRFPALPacketSimple(Builder builder) {
        this.pal_header_feature_id = builder.pal_header_feature_id;
        this.pal_header_remote_id = builder.pal_header_remote_id;
        this.pal_handshake_type = builder.pal_handshake_type;
    }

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

        /**
         * Each call makes a new object from the builder's current values, so one builder can be
         * reused after further setter calls.
         */
        public QSRFPALPacketSimple build() {
            return new QSRFPALPacketSimple(this);
        }
    }
}
