/*
 * Gives tag types one final value field. Its constructor is package-private, so only classes in
 * this package can subclass it.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public abstract class ControlInfoTagBase<T> extends Base {
    public final T v;
    ControlInfoTagBase(T v){
        this.v = v;
    }
}
