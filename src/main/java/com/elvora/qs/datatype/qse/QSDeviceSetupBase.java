/*
 * Supplies the required and done flags and the instruction lines shared by setup-step subclasses.
 * Subclasses pass these up through the protected three-argument constructor.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public abstract class QSDeviceSetupBase extends Base {
    public final Boolean required;
    public final Boolean done;
    public final String[] instruction;

    /**
     * Leaves all three fields null, for the subclasses' no-argument constructors.
     */
    protected QSDeviceSetupBase() {
        this.required = null;
        this.done = null;
        this.instruction = null;
    }

    /**
     * Stores the instruction array as given, without copying.
     */
    protected QSDeviceSetupBase(Boolean required, Boolean done, String[] instruction) {
        this.required = required;
        this.done = done;
        this.instruction = instruction;
    }
}
