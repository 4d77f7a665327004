/*
 * Lists the device categories, each with a numeric code, a display label, a bits value and a
 * comma-separated string of mode letters; fromCode looks a category up by its code.
 */
package devicetype;

/**
 * DeviceCategory device category
 *
 */
 
public enum DeviceCategory
{
	TV(0, "TV", 0b00000000, "T"),
	
  	STB(1, "STB", 0b00000001, "C,S,N"),
  	
  	BLU(2, "BLE", 0b00000010, "Y,L,V"),
  	
  	AUD(3, "AUD", 0b00000011, "A,R,M,D,H"),

  	DVD(4, "DVD", 0b00000010, "Y,L,V"), 
  	
  	GAME(5, "GAME", 0b00000001, "C,S,N"), 
  	
  	MEDIA(6, "MEDIA", 0b00000001, "C,S,N"), 
  	
  	SBAR(7, "S.BAR", 0b00000011, "A,R,M,D,H"),

  	UNSUPPORTED(-1, "", 0b11111111, "");
	
  	private final int code;
  	private final String label;
  	private final byte bits;
  	private final String modes;   	
  	
  	DeviceCategory(int code, String label, int bits, String modes)
  	{
  		this.code	= code;
  		// Stored as a byte, so 0b11111111 becomes -1.
  		this.bits 	= (byte) (bits & 0xFF);
  		this.label	= label;
  		this.modes   = modes;
  	}

  	/**
  	 * Linear scan over the values; an unknown code, or -1, gives UNSUPPORTED.
  	 */
  	public static DeviceCategory fromCode(int code)
  	{
  		for( DeviceCategory category : DeviceCategory.values())
  		{
  			if( code == category.getCode()) return category;
  		}

  		return UNSUPPORTED;
  	}
  	
  	public int getCode()
  	{
  		return this.code;
  	}
  	
  	public String getModes()
	{
		return this.modes;
	}

  	
  	/**
  	 * Returns the label, so BLU prints as BLE.
  	 */
  	public String toString()
  	{
  		return this.label;
  	}
}
