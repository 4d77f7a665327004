/*
 * Enumerates device categories, each pairing a display string with an integer code. getType maps
 * text back to a category by a case-insensitive match on the display string and falls back to
 * Unknown.
 */
package com.elvora.cce.lib.datatype;

public enum CCEDeviceType
{
	Unknown("", -1),
	VideoRenderer("VideoRenderer", 1),
	STB("STB", 2),
	OTT("OTT", 3),
	AudioRenderer("AudioRenderer", 4),
	Music("Music", 5),
	OTA("OTA", 6),
	Movie("Movie", 7),
	Game("Game", 8),
	PC("PC", 9),
	Lighting("Lighting", 10),
	IRBlaster("IRBlaster", 11),
	Projector("Projector", 12),
	UPnP("UPnP", 13),
	DigitalMediaReceiver("Digital Media Receiver", 14),
	RF("RF", 15),
	Ambiguous("Ambiguous", 16),
	Unresolved("Unresolved", 17),
	Partial("Partial", 18);
	
	// Private fields
	private String stringValue;
	private int intValue;
	private CCEDeviceType(String toString, int value)
	{
		stringValue = toString;
		intValue = value;
	}	
	
	// Retrieve type (case insensitive)
	public static CCEDeviceType getType(String value)
	{
		CCEDeviceType result = CCEDeviceType.Unknown;
		
		// Null or empty input returns Unknown without scanning. For example, "stb" yields STB, but
		// "DigitalMediaReceiver" yields Unknown because the display string contains spaces.
		if (value != null && value.length() > 0)
		{
			CCEDeviceType[] deviceTypes = CCEDeviceType.values();

			for (CCEDeviceType deviceType : deviceTypes) 
			{
				if (deviceType.stringValue.compareToIgnoreCase(value) == 0)
				{ 
					result = deviceType; break;
				} 
			}
		}

		return result;
	}	
	
    // Return as integer
	public int toInteger() { return intValue; }
	
    // Return as string
	@Override
	public String toString() { return stringValue; }	
}
