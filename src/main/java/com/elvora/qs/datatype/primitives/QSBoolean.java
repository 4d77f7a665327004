/*
 * Wraps a single Boolean, which may be null, as a value type.
 */
package com.elvora.qs.datatype.primitives;

public class QSBoolean extends PrimitivesBase<Boolean> {
    public QSBoolean() {
        super(null);
    }

    public QSBoolean(Boolean v) {
        super(v);
    }
}
