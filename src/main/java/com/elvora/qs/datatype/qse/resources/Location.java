/*
 * Location resource holding a name and an array of Group objects, plus the inherited access value.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBase;

public final class Location extends ResourceBase {

    public final Group[] group_list;
    public final String name;

    /**
     * The no-arg form is for reflective creation and leaves both group_list and name null.
     */
    private Location() {
        group_list = null;
        name = null;
    }

    /**
     * name is a field of Location itself, and the superclass receives only access. group_list
     * keeps the caller's array reference.
     */
    private Location(Builder builder) {
        super(builder.access);
        group_list = builder.group_list;
        name = builder.name;
    }

    public static final class Builder {
        private Group[] group_list = null;
        private String access = null;
        private String name = null;

        public Builder set_access(String access) {
            this.access = access;
            return this;
        }

        public Builder set_group_list(Group[] groups) {
            group_list = groups;
            return this;
        }

        public Builder set_name(String name) {
            this.name = name;
            return this;
        }


        public Location build() {
            return new Location(this);
        }
    }

}
