/*
 * A discovery signature carrying one device index, built through the Builder.
 */
package com.elvora.qs.datatype.qse;

public final class QSHDMISignature extends SignatureBase {
    /**
     * Primitive int, so an unset index reads as 0, which cannot be told apart from an explicit 0.
     */
    public final int qs_device_index;

    private QSHDMISignature() {
        qs_device_index = 0;
    }

    private QSHDMISignature(Builder builder) {
        qs_device_index = builder.qs_device_index;
    }

    public static final class Builder {
        /**
         * Defaults to 0 until set_qs_device_index is called.
         */
        private int qs_device_index;

        public QSHDMISignature build(){
            return new QSHDMISignature(this);
        }

        public Builder set_qs_device_index(int v) {
            qs_device_index = v;
            return this;
        }
    }
}
