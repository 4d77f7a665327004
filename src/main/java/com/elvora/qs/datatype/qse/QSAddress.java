/*
 * Holds an address string and its type. It can be built three ways: empty, from its Builder, or
 * directly from the two strings. It is not final, and IoTChildAddress extends it through the
 * two-string constructor.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public class QSAddress extends Base {
    public final String address;
    public final String type;

    public QSAddress() {
        this.address = null;
        this.type = null;
    }

    /**
     * Copies the two strings from the builder; unset ones stay null.
     */
    public QSAddress(Builder builder){
        this.address = builder.address;
        this.type = builder.type;
    }

    public QSAddress(String address, String type) {
        this.address = address;
        this.type = type;
    }

    /**
     * Unlike IoTChildAddress.Builder, its fields are private, so values go in only through the
     * setters.
     */
    public static final class Builder {
        private String address;
        private String type;

        public QSAddress build(){
            return new QSAddress(this);
        }

        public Builder set_address(String v){
            address = v;
            return this;
        }

        public Builder set_type(String v){
            type = v;
            return this;
        }
    }
}
