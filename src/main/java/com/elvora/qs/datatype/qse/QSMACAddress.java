/*
 * Wraps a MAC address string; both of its constructors are private.
 */
package com.elvora.qs.datatype.qse;

public final class QSMACAddress extends AddressBase<String> {
    private QSMACAddress()
    {
        super( null );
    }

    private
    QSMACAddress( final String pmac )
    {
        super( pmac );
    }
}
