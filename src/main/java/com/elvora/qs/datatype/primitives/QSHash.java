/*
 * Wraps a map from string keys to Base values, and stores the map as given without copying.
 */
package com.elvora.qs.datatype.primitives;

import com.elvora.qs.datatype.Base;

import java.util.Map;

public class QSHash<T extends Base> extends PrimitivesBase<Map<String, T>> {
    public QSHash() {
        super(null);
    }

    public QSHash(Map<String, T> v) {
        super(v);
    }
}
