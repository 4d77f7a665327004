/*
 * Builds a signature from the path URLs of a QSSSDPSignature, keeping each URL as a map key with a
 * string value, and returns those values as a list through getXMLs.
 */
package com.elvora.cce.lib.datatype.signature;

import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.datatype.qse.QSSSDPSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SSDPSignature {
    private HashMap<String, String> deviceUrls = null;

    private SSDPSignature(){

    }

    /**
     * Returns null when the argument or its path_urls is null or empty. A null argument throws
     * inside the try, where it is logged rather than propagated. Duplicate URLs collapse into one
     * key.
     */
    public static SSDPSignature createSSDPSignature(QSSSDPSignature qsssdpSignature){
        SSDPSignature ssdpSignature = null;

        try {
            if (null != qsssdpSignature.path_urls && qsssdpSignature.path_urls.length > 0) {
                ssdpSignature = new SSDPSignature();

                ssdpSignature.deviceUrls = new HashMap<String, String>();
                for (String url : qsssdpSignature.path_urls) {
                    ssdpSignature.deviceUrls.put(url, "");
                }

                if (ssdpSignature.deviceUrls.size() > 0)
                    ssdpSignature.downloadDeviceXMLs();
            }
        }catch (Exception e){
            Logger.error("createSSDPSignature: ", e, false);
        }

        return ssdpSignature;
    }

    private void downloadDeviceXMLs(){
        try {
            for (String url : deviceUrls.keySet()) {
            }
        }catch (Exception e){
            Logger.error("downloadDeviceXMLs: ", e, false);
        }
    }

    /**
     * Gives null, not an empty list, when there are no URLs. HashMap iteration leaves the order of
     * the returned list unspecified.
     */
    public List<String> getXMLs(){
        List<String> xmls = null;

        if (null != deviceUrls && deviceUrls.size() > 0){
            xmls = new ArrayList<String>();
            for (String xml: deviceUrls.values()){
                xmls.add(xml);
            }
        }

        return xmls;
    }
}
