/*
 * Holds a device's paired parent id and a list of parent ids, assembled through the Builder and
 * immutable afterward.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public final class QSDevicePairingInfo extends Base {

    public final String paired_parent_id;
    /**
     * The code does not require paired_parent_id to appear in this array; the two fields are set
     * independently.
     */
    public final String[] parent_ids;

    private QSDevicePairingInfo() {
        paired_parent_id = null;
        parent_ids = null;
    }

    /**
     * Stores the array reference as given, so it is shared with the builder's caller.
     */
    private QSDevicePairingInfo(Builder builder) {
        paired_parent_id = builder.paired_parent_id;
        parent_ids = builder.parent_ids;
    }

    public static final class Builder {
        private String paired_parent_id;
        private String[] parent_ids;

        public QSDevicePairingInfo build(){
            return new QSDevicePairingInfo(this);
        }

        public Builder set_paired_parent_id(String v) {
            paired_parent_id = v;
            return this;
        }

        public Builder set_parent_ids(String[] v) {
            parent_ids = v;
            return this;
        }
    }
}
