/*
 * Describes an allowed set of string values, collected through the Builder.
 */
package com.elvora.qs.datatype.qse;

public final class EnumValidator extends ValidatorBase {
    public final String[] values;

    private EnumValidator() {
        values = null;
    }

    /**
     * Stores the builder's array reference, so the array is shared rather than copied.
     */
    private EnumValidator(Builder builder) {
        values = builder.values;

    }

    public static final class Builder {
        public String[] values;

        public EnumValidator build(){
            return new EnumValidator(this);
        }

        public Builder set_values(String[] v) {
            values = v;
            return this;
        }
    }
}
