package device;

/**
 * Abstract class Record.
 *
 */

public abstract class Record
{

	/**
	 * current offset of the byte sequence where the data being loaded from
	 */

	public int offset;

	public Record()
	{
		// Each load sets offset to the position just after the bytes it consumed.
		offset = 0;
	}


}
