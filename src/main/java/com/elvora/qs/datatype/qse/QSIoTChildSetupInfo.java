/*
 * A setup step for a child device that adds a parent id to the shared required, done and
 * instruction fields. The Builder gathers all four. The builder constructor hands the shared three
 * to QSDeviceSetupBase before setting parent_id.
 */
package com.elvora.qs.datatype.qse;

public final class QSIoTChildSetupInfo extends QSDeviceSetupBase {
    /**
     * Null when unset; the code does not check it against any other record.
     */
    public final String parent_id;

    public QSIoTChildSetupInfo(){
        super();
        this.parent_id = null;
    }

    public QSIoTChildSetupInfo(Builder builder){
        super(builder.required, builder.done, builder.instruction);
        this.parent_id = builder.parent_id;
    }

    public static final class Builder {
        private String parent_id;
        private Boolean required;
        private Boolean done;
        private String[] instruction;

        /**
         * Starts parent_id and instruction at null explicitly; required and done are null by field
         * default, so an untouched builder builds an all-null step.
         */
        public Builder(){
            this.parent_id = null;
            this.instruction = null;
        }

        public QSIoTChildSetupInfo build(){
            return new QSIoTChildSetupInfo(this);
        }

        public Builder set_done(Boolean done) {
            this.done = done;
            return this;
        }

        public Builder set_instruction(String[] instruction) {
            this.instruction = instruction;
            return this;
        }

        public Builder set_parent_id(String parent_id) {
            this.parent_id = parent_id;
            return this;
        }

        public Builder set_required(Boolean required) {
            this.required = required;
            return this;
        }
    }
}
