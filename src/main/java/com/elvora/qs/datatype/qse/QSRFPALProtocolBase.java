/*
 * Empty abstract type shared by the protocol kinds, such as UDP, that QSRFConfig can list.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

@SuppressWarnings("unused")
public abstract class QSRFPALProtocolBase extends Base {
}
