/*
 * Describes a numeric range as min, max and step doubles, created through the Builder; any value
 * not set stays 0.0.
 */
package com.elvora.qs.datatype.qse;

public final class DoubleRangeValidator extends ValidatorBase {
    public final double min;
    public final double max;
    public final double step;

    private DoubleRangeValidator() {
        min = 0;
        max = 0;
        step = 0;
    }

    /**
     * Copies primitives, so later changes to the builder do not affect a built validator.
     */
    private DoubleRangeValidator(Builder builder) {
        min = builder.min;
        max = builder.max;
        step = builder.step;

    }

    /**
     * The fields are public as well as settable through chained setters, so either form works
     * before build. For set_min(0.5).set_max(2.0) with no step, the result has min 0.5, max 2.0
     * and step 0.0.
     */
    public static final class Builder {
        public double min;
        public double max;
        public double step;

        public DoubleRangeValidator build(){
            return new DoubleRangeValidator(this);
        }

        public Builder set_max(double v) {
            max = v;
            return this;
        }

        public Builder set_min(double v) {
            min = v;
            return this;
        }

        public Builder set_step(double v) {
            step = v;
            return this;
        }
    }
}
