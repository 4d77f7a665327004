package device;

import com.elvora.utils.Logger;

/**
 * ByteUtil
 *
 */

public final class ByteUtil
{
	
/**
 * Reads a big-endian short at the given offset; returns 0 if it cannot be read.
 */
public static short readShort( byte[] data, int offset )
	{
		short result = 0;

		if( data == null ) return result;

		try
		{
			// Masking each byte with 0xFF stops sign extension: bytes 0x12 and 0x34 give 0x1234.
			result = (short)( (( data[ offset ] & 0x00FF ) << 8 ) | (  data[ offset + 1 ] & 0x00FF ) );
		}
		catch( Exception ex )
		{
            Logger.singleton().error(ex.toString());
		}

		return result;
	}

}
