/*
 * Empty abstract type shared by QSMACSignature, QSSSDPSignature and QSmDNSSignature.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;

public abstract class SignatureBase extends Base {
    protected SignatureBase() {}
}
