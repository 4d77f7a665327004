/*
 * Extends QSAddress with a child id. It reuses the parent's address and type fields through the
 * two-argument QSAddress constructor.
 */
package com.elvora.qs.datatype.qse;

public final class IoTChildAddress extends QSAddress {
    public final String child_id;

    public IoTChildAddress() {
        super();
        this.child_id = null;
    }

    /**
     * Passes address and type to QSAddress first, since Java requires the super call before
     * child_id is set.
     */
    public IoTChildAddress(Builder builder){
        super(builder.address, builder.type);
        this.child_id = builder.child_id;
    }

    /**
     * Separate from QSAddress.Builder, so it carries its own address and type fields; all three
     * start null.
     */
    public static final class Builder {
        public String address = null;
        public String type = null;
        public String child_id = null;

        public IoTChildAddress build(){
            return new IoTChildAddress(this);
        }

        public Builder set_address(String v){
            address = v;
            return this;
        }

        public Builder set_child_id(String v){
            child_id = v;
            return this;
        }

        public Builder set_type(String v){
            type = v;
            return this;
        }
    }
}
