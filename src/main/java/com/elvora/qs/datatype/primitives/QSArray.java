/*
 * Wraps an array of Base values. The factories turn arrays of boxed Java values into arrays of the
 * matching wrapper, element by element, and then wrap the result.
 */
package com.elvora.qs.datatype.primitives;

import com.elvora.qs.datatype.Base;

public class QSArray<T extends Base> extends PrimitivesBase<T[]>{
    public QSArray() {
        super(null);
    }

    public QSArray(T[] v) {
        super(v);
    }

    /**
     * Wraps the given array as is: the array is not copied, so later writes to it show through v.
     */
    public static <T extends Base> QSArray<T> from_array(T[] v){
        return new QSArray<>(v);
    }

    /**
     * Builds a new wrapper array of equal length with one QSBoolean per element. A null element
     * becomes a QSBoolean holding null, while a null array fails with NullPointerException at
     * v.length.
     */
    public static QSArray<QSBoolean> from_array(Boolean[] v){
        QSBoolean[] qsbs = new QSBoolean[v.length];
        for(int i=0;i<v.length;++i) qsbs[i] = new QSBoolean(v[i]);
        return new QSArray<>(qsbs);
    }

    public static QSArray<QSDouble> from_array(Double[] v){
        QSDouble[] qsds = new QSDouble[v.length];
        for(int i=0;i<v.length;++i) qsds[i] = new QSDouble(v[i]);
        return new QSArray<>(qsds);
    }

    /**
     * Long values map to QSInt: for {1L, 2L} the result holds a QSInt[2] whose values are 1 and 2.
     */
    public static QSArray<QSInt> from_array(Long[] v){
        QSInt[] qsis = new QSInt[v.length];
        for(int i=0;i<v.length;++i) qsis[i] = new QSInt(v[i]);
        return new QSArray<>(qsis);
    }

    public static QSArray<QSString> from_array(String[] v){
        QSString[] ss = new QSString[v.length];
        for(int i=0;i<v.length;++i) ss[i] = new QSString(v[i]);
        return new QSArray<>(ss);
    }
}
