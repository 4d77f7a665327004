/*
 * Wraps a single Double, which may be null, as a value type.
 */
package com.elvora.qs.datatype.primitives;

public class QSDouble extends PrimitivesBase<Double> {
    public QSDouble() {
        super(null);
    }

    public QSDouble(Double v) {
        super(v);
    }
}
