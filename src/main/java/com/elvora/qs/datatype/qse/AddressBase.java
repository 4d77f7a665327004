/*
 * Keeps one address value of type T, set once by each subclass constructor.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public abstract class AddressBase<T> extends Base
{
	public final T v;

	protected
	AddressBase( final T pv )
	{
		v = pv;
	}
}
