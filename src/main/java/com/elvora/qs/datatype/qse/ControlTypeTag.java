/*
 * A tag whose value is an array of control type strings, stored without copying.
 */
package com.elvora.qs.datatype.qse;

public final class ControlTypeTag extends ControlInfoTagBase<String[]> {
    private ControlTypeTag() {
        super(null);
    }

    public ControlTypeTag(String[] v) {
        super(v);
    }
}
