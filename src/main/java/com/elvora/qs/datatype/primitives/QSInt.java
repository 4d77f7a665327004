/*
 * Wraps a single Long, not an int, so the full 64-bit range and null both fit.
 */
package com.elvora.qs.datatype.primitives;

public class QSInt extends PrimitivesBase<Long> {
    public QSInt() {
        super(null);
    }

    public QSInt(Long v) {
        super(v);
    }
}
