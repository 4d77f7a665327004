/*
 * Gives the same lookup as DeviceCategory with its own bits table; fromCode scans the values in
 * declaration order and falls back to UNSUPPORTED.
 */
package devicetype;

/**
 * DeviceCategoryAlt alternative version of device category
 *
 */
 
public enum DeviceCategoryAlt
{
	/**
	 * Same codes, labels and modes as DeviceCategory, but TV, STB, GAME and MEDIA carry different
	 * bits values.
	 */
	TV(0, "TV", 0b00000001, "T"),
	
  	STB(1, "STB", 0b00000000, "C,S,N"),
  	
  	BLU(2, "BLE", 0b00000010, "Y,L,V"),
  	
  	AUD(3, "AUD", 0b00000011, "A,R,M,D,H"),

  	DVD(4, "DVD", 0b00000010, "Y,L,V"), 
  	
  	GAME(5, "GAME", 0b00000000, "C,S,N"), 

  	MEDIA(6, "MEDIA", 0b00000000, "C,S,N"), 
  	
  	SBAR(7, "S.BAR", 0b00000011, "A,R,M,D,H"),

  	/**
  	 * Its code -1 lets fromCode(-1) find it directly; bits 0b11111111 is stored as the byte -1.
  	 */
  	UNSUPPORTED(-1, "", 0b11111111, "");
	
  	private final int code;
  	private final String label;
  	private final byte bits;
  	private final String modes;   	
  	
  	DeviceCategoryAlt(int code, String label, int bits, String modes)
  	{
  		this.code	= code;
  		this.bits 	= (byte) (bits & 0xFF);
  		this.label	= label;
  		this.modes   = modes;
  	}

  	public static DeviceCategoryAlt fromCode(int code)
  	{
  		for( DeviceCategoryAlt category : DeviceCategoryAlt.values())
  		{
  			if( code == category.getCode()) return category;
  		}

  		return UNSUPPORTED;
  	}
  	
  	public int getCode()
  	{
  		return this.code;
  	}
  	
  	/**
  	 * Returns letters such as A,R,M,D,H for AUD and SBAR, and the empty string for UNSUPPORTED.
  	 */
  	public String getModes()
	{
		return this.modes;
	}

  	
  	/**
  	 * Returns the label, so SBAR prints as S.BAR.
  	 */
  	public String toString()
  	{
  		return this.label;
  	}
}
