/*
 * Wraps a single device index copied from a QSHDMISignature and exposes it read-only through
 * getDeviceIndex.
 */
package com.elvora.cce.lib.datatype.signature;

import com.elvora.qs.datatype.qse.QSHDMISignature;

public class HDMISignature {
    private int _qsDeviceIndex = 0;

    private HDMISignature(){

    }

    /**
     * The argument must be non-null, since its qs_device_index field is read directly with no
     * check.
     */
    public static HDMISignature createHDMISignature(QSHDMISignature qsHDMISignature){
        HDMISignature hdmiSignature = new HDMISignature();
        hdmiSignature._qsDeviceIndex = qsHDMISignature.qs_device_index;

        return hdmiSignature;
    }

    public int getDeviceIndex(){
        return _qsDeviceIndex;
    }
}
