/*
 * Group resource made of an id, a name and an access value handed to ResourceBasic, plus an array
 * of child ids.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBasic;

public final class Group extends ResourceBasic {

    public final String[] child_ids;

    /**
     * The no-arg form is for reflective creation and starts child_ids as null.
     */
    private Group() {
        child_ids = null;
    }

    /**
     * Forwards id, name and access to the ResourceBasic constructor in that order. child_ids keeps
     * the caller's array reference rather than a copy.
     */
    private Group(Builder builder) {
        super(builder.id, builder.name, builder.access);
        child_ids = builder.child_ids;
    }

    public static final class Builder {
        private String[] child_ids = null;
        private String id = null;
        private String name = null;
        private String access = null;

        public Builder set_child_ids(final String[] ids) {
            child_ids = ids;
            return this;
        }

        public Builder set_id(final String id) {
            this.id = id;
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

        public Group build() {
            return new Group(this);
        }
    }
}
