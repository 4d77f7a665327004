/*
 * Maps a smaller set of six categories by code; unlike DeviceCategory, MEDIA is code 3, AUD is
 * code 4 with modes A,R,M, and MEDIA has only mode N.
 */
package devicetype;

/**
 * DeviceCategoryV1 device category
 */
 
public enum DeviceCategoryV1
{
	TV(0, "TV", 0b00000000, "T"),
	
  	STB(1, "STB", 0b00000001, "C,S,N"),
  	
  	BLU(2, "BLE", 0b00000010, "Y,L,V"),
  	
  	AUD(4, "AUD", 0b00000011, "A,R,M"),

  	MEDIA(3, "MEDIA", 0b00000001, "N"), 
	
	UNSUPPORTED(-1, "", 0b11111111, "");
	
  	private final int code;
  	private final String label;
  	private final byte bits;
  	private final String modes;   	
  	
  	DeviceCategoryV1(int code, String label, int bits, String modes)
  	{
  		this.code	= code;
  		this.bits 	= (byte) (bits & 0xFF);
  		this.label	= label;
  		this.modes   = modes;
  	}

  	/**
  	 * Unknown codes, such as 5 here, fall back to UNSUPPORTED.
  	 */
  	public static DeviceCategoryV1 fromCode(int code)
  	{
  		for( DeviceCategoryV1 category : DeviceCategoryV1.values())
  		{
  			if( code == category.getCode())
  			{
  				return category;
  			}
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
  	 * Returns the label, for example BLE for BLU.
  	 */
  	public String toString()
  	{
  		return this.label;
  	}
}
