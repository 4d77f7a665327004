/*
 * Wraps an IP address string passed to its public constructor.
 */
package com.elvora.qs.datatype.qse;

public final class QSIPAddress extends AddressBase<String>
{
	private
	QSIPAddress()
	{
		super( null );
	}

	public
	QSIPAddress( final String pip )
	{
		super( pip );
	}
}
