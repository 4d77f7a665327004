/*
 * A setup step with only the shared required, done and instruction fields. Its Builder collects
 * them, and the public builder constructor passes them to QSDeviceSetupBase.
 */
package com.elvora.qs.datatype.qse;

public final class QSIPSetupInfo extends QSDeviceSetupBase {
    public QSIPSetupInfo() {
        super();
    }

    /**
     * Public, so new QSIPSetupInfo(builder) is equivalent to builder.build().
     */
    public QSIPSetupInfo(Builder builder) {
        super(builder.required, builder.done, builder.instruction);
    }

    public static final class Builder {
        private Boolean required;
        private Boolean done;
        private String[] instruction;

        /**
         * Instruction starts null, as do required and done by field default, so a step built with
         * no setters has all fields null.
         */
        public Builder() {
            this.instruction = null;
        }

        public QSIPSetupInfo build(){
            return new QSIPSetupInfo(this);
        }

        public Builder set_done(Boolean done) {
            this.done = done;
            return this;
        }

        public Builder set_instruction(String[] instruction) {
            this.instruction = instruction;
            return this;
        }

        public Builder set_required(Boolean required) {
            this.required = required;
            return this;
        }
    }
}
