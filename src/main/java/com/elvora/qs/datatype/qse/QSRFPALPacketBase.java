/*
 * Empty abstract type shared by the packet kinds that QSRFConfig can list.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

@SuppressWarnings("unused")
public abstract class QSRFPALPacketBase extends Base {
}
