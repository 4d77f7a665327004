/*
 * Abstract resource type holding an access string that subclasses set through the protected
 * constructors.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

@SuppressWarnings("unused")
public abstract class ResourceBase extends Base {
    public final String access;

    protected ResourceBase() {
        super();
        this.access = null;
    }

    protected ResourceBase(String access) {
        this.access = access;
    }
}
