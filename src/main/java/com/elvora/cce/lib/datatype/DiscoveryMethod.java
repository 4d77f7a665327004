package com.elvora.cce.lib.datatype;

/**
 * Each method has display text, the name QS uses, and a number. They can differ: IPDISCOVERY shows
 * "IP Discovery" but is sent as "SSDP".
 */
public enum DiscoveryMethod
{
    IPDISCOVERY   ( "IP Discovery", "SSDP", 1 ), // Discovery using SSDP
    MDNS          ( "mDNS",         "mDNS", 2 ), // Discovery using mDNS
    UPNPDISCOVERY ( "UPnP",         "UPnP", 3 ), // Discovery using UPnP
    MACDISCOVERY  (  "MAC",            "MAC", 4 ),// Discovery using mac address
    SUBNETSCAN("Subnet Scan", "SubnetScan", 5 ),//brute force subnet chasing
	BTDISCOVERY("Bluetooth and BLE discovery", "BLE", 6),
	AUTODETECTIONDDISCOVERY("Auto detection discovery for EDID, CEC and AV InforFrame", "AUTO", 7);

    // Private field
    private String stringValue;
    private String stringMethod;
    private int intValue;

    private DiscoveryMethod(String str, String method, int value) {
        stringValue = str;
        stringMethod = method;
        intValue = value;
    }  

    // Return the discovery method as seen by QS (eg. SSDP)
    public String getMethod() {
    	return this.stringMethod;
    }

    // Return as integer value
    public int toInteger() {
        return intValue;
    }

    // Return as string value
    @Override
    public String toString() {
        return this.stringValue;
    }

}
