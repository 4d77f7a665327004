/*
 * Wraps an array of arbitrary objects with no element type constraint. The private no-argument
 * constructor is reachable only from within the class or by reflection.
 */
package com.elvora.qs.datatype.primitives.generic;

import com.elvora.qs.datatype.primitives.PrimitivesBase;

public final class GenericArray extends PrimitivesBase<Object[]> {
    private GenericArray() {
        super(null);
    }

    public GenericArray(Object[] v) {
        super(v);
    }
}
