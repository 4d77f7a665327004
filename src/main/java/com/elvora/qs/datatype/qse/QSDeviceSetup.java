package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

/**
 * Immutable once built, but any of the three values may be null, so check before unboxing.
 */
public final class QSDeviceSetup extends Base {
    /**
     * Device requires some user intervention to complete setup
     */
    public final Boolean required;

    /**
     * Setup is done, user intervention no longer necessary.
     */
    public final Boolean done;

    /**
     * Instruction for user on what to do to complete setup
     */
    public final String[] instruction;

    /**
     * Leaves every field null and is reachable only inside this class.
     */
    private QSDeviceSetup()
    {
        required = null;
        done = null;
        instruction = null;
    }

    private QSDeviceSetup( final Builder pbuilder )
    {
        this.required = pbuilder.required;
        this.done = pbuilder.done;
        this.instruction = pbuilder.instruction;
    }

    public static final class Builder {
        private Boolean required;
        private Boolean done;
        private String[] instruction;

        /**
         * Unset builder fields stay null; the instruction array is shared by reference, not
         * copied.
         */
        public QSDeviceSetup build()
        {
            return new QSDeviceSetup(this);
        }

        public Builder set_done( final Boolean b )
        {
            this.done = b;
            return this;
        }

        public Builder set_instruction( final String[] s )
        {
            this.instruction = s;
            return this;
        }

        public Builder set_required( final Boolean b )
        {
            this.required = b;
            return this;
        }
    }
}
