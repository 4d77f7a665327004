/*
 * Abstract resource that adds an id and a name to the access string of ResourceBase.
 */
package com.elvora.qs.datatype.qse;

@SuppressWarnings("unused")
public abstract class ResourceBasic extends ResourceBase {
    public final String id;

    public final String name;

    protected ResourceBasic() {
        super();
        this.id = null;
        this.name = null;
    }

    /**
     * Hands access to the parent constructor first, then sets id and name.
     */
    protected ResourceBasic(String id, String name, String access) {
        super(access);
        this.id = id;
        this.name = name;
    }
}
