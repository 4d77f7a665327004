/*
 * Wraps a string address value; both of its constructors are private.
 */
package com.elvora.qs.datatype.qse;

public final class QSPhyAddress extends AddressBase<String> {
    private
    QSPhyAddress()
    {
        super( null );
    }

    private
    QSPhyAddress( final String p_v )
    {
        super( p_v );
    }
}
