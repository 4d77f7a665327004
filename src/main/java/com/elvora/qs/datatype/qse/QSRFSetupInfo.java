/*
 * Device setup record that adds an RF data string to the required, done and instruction values
 * passed to QSDeviceSetupBase. Its constructors are public, so the Builder is one of two ways to
 * make it.
 */
package com.elvora.qs.datatype.qse;

@SuppressWarnings("unused")
public final class QSRFSetupInfo extends QSDeviceSetupBase {
    public final String rf_data;

    public QSRFSetupInfo() {
        super();
        this.rf_data = null;
    }

    public QSRFSetupInfo(Builder builder) {
        // Passes the three parent values in the order required, done, instruction; a setter never
        // called leaves its value null.
        super(builder.required, builder.done, builder.instruction);
        this.rf_data = builder.rf_data;
    }

    public static final class Builder {
        private Boolean required ;
        private Boolean done ;
        private String[] instruction = null;

        private String rf_data;

        public Builder set_rf_data(String rf_data) {
            this.rf_data = rf_data;
            return this;
        }

        public Builder set_required (Boolean required) {
            this.required = required;
            return this;
        }

        public Builder set_instruction (String[] instruction) {
            this.instruction = instruction;
            return this;
        }

        public Builder set_done (Boolean done) {
            this.done = done;
            return this;
        }


        public QSRFSetupInfo build () {
            return new QSRFSetupInfo(this);
        }
    }
}
