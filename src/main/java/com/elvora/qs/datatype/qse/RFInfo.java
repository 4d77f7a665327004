/*
 * Immutable RF status value with a data string, an instruction string and a setup-done flag,
 * assembled through the chained setters of the nested Builder.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

/**
 * RF data carried by an RFDataTag.
 */
@SuppressWarnings("unused")
public final class RFInfo extends Base {
    public final String rf_data;
    public final String instruction;
    /**
     * A Boolean object, so it stays null when set_setup_done is never called.
     */
    public final Boolean setup_done;

    private RFInfo() {
        super();
        this.rf_data = null;
        this.instruction = null;
        this.setup_done = null;
    }

    private RFInfo(Builder builder) {
        this.rf_data = builder.rf_data;
        this.instruction = builder.instruction;
        this.setup_done = builder.setup_done;
    }

    public static final class Builder {
        private String rf_data;
        private String instruction;
        private Boolean setup_done;

        public Builder set_rf_data(String rf_data) {
            this.rf_data = rf_data;
            return this;
        }

        public Builder set_instruction(String instruction) {
            this.instruction = instruction;
            return this;
        }

        public Builder set_setup_done(Boolean setup_done) {
            this.setup_done = setup_done;
            return this;
        }

        /**
         * Reads the builder's fields at call time; later setter calls don't change objects already
         * built.
         */
        public RFInfo build() {
            return new RFInfo(this);
        }
    }
}
