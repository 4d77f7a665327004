/*
 * Describes one command parameter by name, type string and an optional validator. The values are
 * assembled through the chained Builder and frozen by build.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public final class CommandParam extends Base {
    public final String name;
    public final String type;
    /**
     * Held through the abstract ValidatorBase, so it can be any validator subclass, such as the
     * range or enum validators; it is null when none was set.
     */
    public final ValidatorBase validator;

    private CommandParam() {
        name = null;
        type = null;
        validator = null;
    }

    private CommandParam(Builder builder) {
        name = builder.name;
        type = builder.type;
        validator = builder.validator;

    }

    /**
     * Setters may be called in any order and repeated; the last value set before build wins.
     */
    public static final class Builder {
        private String name;
        private String type;
        private ValidatorBase validator;

        public CommandParam build(){
            return new CommandParam(this);
        }

        public Builder set_name(String v) {
            name = v;
            return this;
        }

        public Builder set_type(String v) {
            type = v;
            return this;
        }

        public Builder set_validator(ValidatorBase v) {
            validator = v;
            return this;
        }
    }
}
