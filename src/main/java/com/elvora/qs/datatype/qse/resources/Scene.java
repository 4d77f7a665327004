/*
 * Scene resource made of an id, a name and an access value handed to ResourceBasic, plus an array
 * of child ids.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBasic;

public final class Scene extends ResourceBasic {

    public final String[] child_ids;

    private Scene() {
        child_ids = null;
    }

    /**
     * Forwards id, name and access to ResourceBasic in that order. child_ids keeps the caller's
     * array reference, and any builder field not set arrives as null.
     */
    private Scene(Builder builder) {
        super(builder.id, builder.name, builder.access);
        child_ids = builder.child_ids;
    }

    public static final class Builder {
        private String id;
        private String[] child_ids;
        private String name;
        private String access;

        public Builder set_id(final String id) {
            this.id = id;
            return this;
        }

        public Builder set_child_ids(final String[] ids) {
            child_ids = ids;
            return this;
        }

        public Builder set_name(final String name) {
            this.name = name;
            return this;
        }

        public Builder set_access(final String access) {
            this.access = access;
            return this;
        }

        public Scene build() {
            return new Scene(this);
        }
    }
}
