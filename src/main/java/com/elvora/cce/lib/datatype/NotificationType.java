/*
 * Enumerates notification kinds, each with display text and an integer code, and maps text back to
 * a kind by a case-insensitive match on that text.
 */
package com.elvora.cce.lib.datatype;

import com.elvora.cce.lib.utils.FileUtils;

public enum NotificationType 
{
    UNKNOWN ("", -1),
	NEWDEVICEFOUND ( "DeviceAdded", 1),
	DEVICEAWAY  ( "DeviceRemoved", 2),
	DEVICEUPDATED  ( "DeviceUpdated", 3),	
	DEVICEACTION ( "DeviceAction", 4),
	MESSAGE ( "Message", 5),
	STATUSREPORT ("Status report", 6),
	DEVICETESTUPDATED ("DeviceTestUpdated", 7),
	DEVICEPAIRED ( "DevicePaired", 8),
	INTRONUPDATED ("IntronUpdateNotification", 9),	
	/**
	 * ANALYTICS and DEVICESTATUS_ANALYTICS share the text "ANALYTICS". Because getType stops at
	 * the first match in declaration order, that text always yields ANALYTICS.
	 */
	ANALYTICS ( "ANALYTICS", 10),
	DEVICESTATUS_ANALYTICS("ANALYTICS", 11);

	// Private fields
	private String stringValue;
	private int intValue;
	private NotificationType(String str, int value)
	{
		stringValue = str;
		intValue = value;
	}
	 
	// retrieve by string (case insensitive)
	public static NotificationType getType(String str) {
		
		NotificationType result = NotificationType.UNKNOWN;
		
		// Null or empty input returns UNKNOWN, as does any text that matches no kind, e.g.
		// "DeviceAdd".
		if (FileUtils.isNullOrEmpty(str) == false)
		{
			NotificationType[] types = NotificationType.values();
			
			for (NotificationType type : types) 
			{
				if (type.stringValue.compareToIgnoreCase(str) == 0)
				{
					result = type; break;
				} 
			}	
		}
		
		return result;
     }

    // Return as integer
    public int toInteger() {
        return intValue;
    }

    // Return as string
    @Override
    public String toString() {
        return stringValue;
    }
}
