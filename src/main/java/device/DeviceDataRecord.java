/*
 * Reads and writes a three-byte item: a code byte followed by a big-endian short value, with
 * toBytes laying out the same bytes that load reads.
 */
package device;

import com.elvora.utils.Logger;

/**
 * DeviceDataRecord is used to store the device data records.
 *
 */

public class DeviceDataRecord extends Record
{
	
	public byte code;
	public short value;

	public DeviceDataRecord()
	{
		super();
		super.offset = 0;
	}

	public boolean load( byte[] data, int index 	)
	{
		boolean result = false;
		// Fewer than three bytes left keeps the fields unchanged and leaves offset at index.
		if( data == null || (data.length - index) < 3 )
		{
			super.offset = index;
			return false;
		}

		this.code = data[ index++ ];
		this.value = ByteUtil.readShort( data, index );
		index += 2;
		
		result = true;

		Logger.singleton().debug(String.format("DEVICE DATA = %02X - %d", this.code, this.value));

		super.offset = index;
		return result;
	}

	public byte[] toBytes()
	{
		byte[] data = new byte[ 3 ];
		
		data[ 0 ] = code;
		data[ 1 ] = (byte)( (value & 0xFF00) >>> 8 );
		data[ 2 ] = (byte)( value & 0xFF );

		return data;
	}
}
