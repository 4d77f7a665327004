package com.elvora.cce.lib.qs.function;

import com.elvora.qs.datatype.Base;
import com.elvora.qs.datatype.primitives.QSArray;
import com.elvora.qs.datatype.primitives.QSBoolean;
import com.elvora.qs.datatype.primitives.QSDouble;
import com.elvora.qs.datatype.primitives.QSInt;
import com.elvora.qs.datatype.primitives.QSString;

/**
 * A functional object that represents an extended parameter to a QS function invocation.
 *
 * Values for extended parameters must be valid types from the QSE.
 */
public class QSExtendedParam {

    /**
     * The name of the parameter
     */
    final String mName;
    /**
     * The value of the parameter
     */
    final Base mValue;

    /**
     * Build a new QSExtendedParam.
     * @param name the name of the extension parameter
     * @param value the QS typed value of the parameter
     */
    public QSExtendedParam(final String name, final Base value) {
        // No equals or hashCode is defined, so builder sets compare instances by identity. Two
        // params with the same name and value are both kept and both sent.
        mName = name;
        mValue = value;
    }

    /**
     * Build a new QSExtendedParam with a Boolean value
     * @param name the name of the extension parameter
     * @param value the Boolean value of the parameter
     */
    public QSExtendedParam(final String name, Boolean value) {
        // A bare null value matches several overloads and does not compile, so cast it to pick
        // one, e.g. (String) null.
        this(name, new QSBoolean(value));
    }

    /**
     * Build a new QSExtendedParam with a Double value
     * @param name the name of the extension parameter
     * @param value the Double value of the parameter
     */
    public QSExtendedParam(final String name, Double value) {
        this(name, new QSDouble(value));
    }

    /**
     * Build a new QSExtendedParam with a Long value
     * @param name the name of the extension parameter
     * @param value the Long value of the parameter
     */
    public QSExtendedParam(final String name, Long value) {
        // There is no Integer overload, so an int must be written as a long. For example, ("n",
        // 5L) compiles but ("n", 5) does not.
        this(name, new QSInt(value));
    }

    /**
     * Build a new QSExtendedParam with a String value
     * @param name the name of the extension parameter
     * @param value the String value of the parameter
     */
    public QSExtendedParam(final String name, String value) {
        this(name, new QSString(value));
    }

    /**
     * Build a new QSExtendedParam with an array of QS typed values
     * @param name the name of the extension parameter
     * @param value the array of QS typed values of the parameter
     */
    public <T extends Base> QSExtendedParam(final String name, T[] value) {
        // Arrays of QS types take this overload. Boolean, Double, Long and String arrays take the
        // specific overloads below, since those element types are not Base.
        this(name, QSArray.from_array(value));
    }

    /**
     * Build a new QSExtendedParam with an array of Boolean values
     * @param name the name of the extension parameter
     * @param value an array of Boolean values of the parameter
     */
    public QSExtendedParam(final String name, Boolean[] value) {
        this(name, QSArray.from_array(value));
    }

    /**
     * Build a new QSExtendedParam with an array of Double values
     * @param name the name of the extension parameter
     * @param value an array of Double values of the parameter
     */
    public QSExtendedParam(final String name, Double[] value) {
        this(name, QSArray.from_array(value));
    }

    /**
     * Build a new QSExtendedParam with an array of Long values
     * @param name the name of the extension parameter
     * @param value an array of Long values of the parameter
     */
    public QSExtendedParam(final String name, Long[] value) {
        this(name, QSArray.from_array(value));
    }

    /**
     * Build a new QSExtendedParam with an array of String values
     * @param name the name of the extension parameter
     * @param value the value of the parameter
     */
    public QSExtendedParam(final String name, String[] value) {
        this(name, QSArray.from_array(value));
    }
}
