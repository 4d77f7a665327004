/*
 * Describes one callable function with its control type, its input and output parameter lists and
 * an enabled flag. Instances are immutable once built. Callers chain Builder setters in any order,
 * each returning the same builder, and build copies the collected fields into a new Command. Any
 * setter left uncalled leaves its field null.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public final class Command extends Base {
    public final String function;
    public final String control_type;
    public final CommandParam[] input_params;
    public final CommandParam[] output_params;
    /**
     * Boxed Boolean, so besides true and false it is null when never set.
     */
    public final Boolean enabled;

    private Command() {
        function = null;
        control_type = null;
        input_params = null;
        output_params = null;
        enabled = null;
    }

    /**
     * Copies references only, so the parameter arrays are shared with the builder and with whoever
     * passed them in; changing one of those arrays later alters this command too.
     */
    private Command(Builder builder) {
        function = builder.function;
        control_type = builder.control_type;
        input_params = builder.input_params;
        output_params = builder.output_params;
        enabled = builder.enabled;

    }

    /**
     * A builder can be reused: calling build again yields another Command with the current values.
     */
    public static final class Builder {
        private String function;
        private String control_type;
        private CommandParam[] input_params;
        private CommandParam[] output_params;
        private Boolean enabled;

        public Command build(){
            return new Command(this);
        }

        public Builder set_control_type(String v) {
            control_type = v;
            return this;
        }

        public Builder set_enabled(Boolean v) {
            enabled = v;
            return this;
        }

        public Builder set_function(String v) {
            function = v;
            return this;
        }

        public Builder set_input_params(CommandParam[] v) {
            input_params = v;
            return this;
        }

        public Builder set_output_params(CommandParam[] v) {
            output_params = v;
            return this;
        }
    }
}
