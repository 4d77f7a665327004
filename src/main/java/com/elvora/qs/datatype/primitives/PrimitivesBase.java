/*
 * Defines the common root for value wrappers. Each subclass fixes the type parameter and hands its
 * single value to the protected constructor, which stores it once in the public final field v. The
 * subtype list ties a logical name to each concrete wrapper class for polymorphic JSON handling.
 */
package com.elvora.qs.datatype.primitives;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.elvora.qs.datatype.Base;
import com.elvora.qs.datatype.primitives.generic.GenericArray;
import com.elvora.qs.datatype.primitives.generic.GenericHash;

/**
 * A new wrapper subclass needs its own entry here to take part in name-based subtype lookup.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(name = "QS::Primitives::QSString", value = QSString.class),
        @JsonSubTypes.Type(name = "QS::Primitives::QSBoolean", value = QSBoolean.class),
        @JsonSubTypes.Type(name = "QS::Primitives::QSArray", value = QSArray.class),
        @JsonSubTypes.Type(name = "QS::Primitives::QSHash", value = QSHash.class),
        @JsonSubTypes.Type(name = "QS::Primitives::QSInt", value = QSInt.class),
        @JsonSubTypes.Type(name = "QS::Primitives::QSDouble", value = QSDouble.class),
        @JsonSubTypes.Type(name = "QS::Generic::GenericHash", value = GenericHash.class),
        @JsonSubTypes.Type(name = "QS::Generic::GenericArray", value = GenericArray.class)
})
public abstract class PrimitivesBase<T> extends Base {
    // Final, so the value is fixed at construction. It may be null, because each wrapper's
    // no-argument constructor here passes null.
    public final T v;

    protected PrimitivesBase(T v) {
        this.v = v;
    }
}
