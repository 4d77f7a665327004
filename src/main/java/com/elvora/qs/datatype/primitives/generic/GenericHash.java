/*
 * Wraps a map whose keys and values may be any objects, unlike QSHash, which needs String keys and
 * Base values. The private no-argument constructor is reachable only from within the class or by
 * reflection.
 */
package com.elvora.qs.datatype.primitives.generic;

import com.elvora.qs.datatype.primitives.PrimitivesBase;

import java.util.Map;

public final class GenericHash extends PrimitivesBase<Map<Object, Object>> {
    private GenericHash() {
        super(null);
    }

    public GenericHash(Map<Object, Object> v) {
        super(v);
    }
}
