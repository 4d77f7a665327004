/*
 * Collects the non-empty host names and service names from a QSmDNSSignature into two lists. The
 * lists start empty and are never reassigned, so the getters never return null.
 */
package com.elvora.cce.lib.datatype.signature;

import com.elvora.cce.lib.utils.FileUtils;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.datatype.qse.QSmDNSSignature;

import java.util.ArrayList;
import java.util.List;

public class mDNSInfo {
    private List<String> _hostNames = new ArrayList<String>();
    private List<String> _serviceNames = new ArrayList<String>();

    /**
     * A null argument gives null. If an exception occurs midway, it is logged and the partly
     * filled result is still returned.
     */
    public static mDNSInfo createmDNSInfo(QSmDNSSignature qsmDNSSignature){
        mDNSInfo result = null;

        if (null != qsmDNSSignature){
            try {
                result = new mDNSInfo();

                // Entries rejected by FileUtils.isNullOrEmpty are skipped, and a null array is
                // skipped as a whole.
                if (null != qsmDNSSignature.host_names)
                    for (String hostname: qsmDNSSignature.host_names)
                        if (!FileUtils.isNullOrEmpty(hostname))
                            result._hostNames.add(hostname);

                if (null != qsmDNSSignature.service_names)
                    for (String servicename: qsmDNSSignature.service_names)
                        if (!FileUtils.isNullOrEmpty(servicename))
                            result._serviceNames.add(servicename);
            }catch (Exception e){
                Logger.error("createmDNSInfo: ", e, false);
            }
        }

        return result;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this object.
     */
    public List<String> getHostNames(){
        return _hostNames;
    }

    public List<String> getServiceNames(){
        return _serviceNames;
    }


}
