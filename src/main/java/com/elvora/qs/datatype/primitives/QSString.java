/*
 * Wraps a single String, which may be null, as a value type.
 */
package com.elvora.qs.datatype.primitives;

public class QSString extends PrimitivesBase<String> {
    public QSString() {
        super(null);
    }
    public QSString(String v) {
        super(v);
    }
}
