/*
 * Describes an integer range as min, max and step, built through the Builder. Unset values default
 * to 0, so a validator built with nothing set has min, max and step all 0.
 */
package com.elvora.qs.datatype.qse;

public final class IntRangeValidator extends ValidatorBase {
    /**
     * Primitive ints, so an unset bound cannot be told apart from an explicit 0.
     */
    public final int min;
    public final int max;
    public final int step;

    private IntRangeValidator() {
        min = 0;
        max = 0;
        step = 0;
    }

    private IntRangeValidator(Builder builder) {
        min = builder.min;
        max = builder.max;
        step = builder.step;

    }

    /**
     * Fields are public and can also be set through chained setters. Build copies the int values,
     * so the validator is unaffected by later builder changes.
     */
    public static final class Builder {
        public int min;
        public int max;
        public int step;

        public IntRangeValidator build(){
            return new IntRangeValidator(this);
        }

        public Builder set_max(int v) {
            max = v;
            return this;
        }

        public Builder set_min(int v) {
            min = v;
            return this;
        }

        public Builder set_step(int v) {
            step = v;
            return this;
        }
    }
}
