/*
 * Empty abstract type with only a protected no-argument constructor, so only subclasses can create
 * instances.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public abstract class ValidatorBase extends Base {
    protected ValidatorBase() {}
}
