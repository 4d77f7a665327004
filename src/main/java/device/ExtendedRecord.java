/*
 * Handles a ten-byte item laid out as kind, subKind, five payload bytes and three trailer bytes;
 * load fills the fields from a buffer and toBytes writes them back in that order.
 */
package device;

import com.elvora.utils.Logger;

/**
 * ExtendedRecord
 *
 */
public class ExtendedRecord extends Record
{
	
	public byte kind;
	public byte subKind;
	public byte[] payload;
	/**
	 * Defaults to three 0xFF bytes and is overwritten by load.
	 */
	private byte[]trailer = {(byte)0xff, (byte)0xff, (byte)0xff};

	public ExtendedRecord()
	{
		kind = 0x00;
		subKind = 0x1F;
		payload = new byte[ 5 ];
	}

	public int getLength() { return 10; }


	public boolean load( byte[] data, int index )
	{
		boolean result = false;

		try
		{
			kind = data[ index++ ];
			subKind = data[ index++ ];
	
			// Copies into the existing arrays, so their lengths, five and three, fix how many
			// bytes are read.
			System.arraycopy( data, index, payload, 0, payload.length );
			
			index += payload.length;
		
			System.arraycopy( data, index, trailer, 0, trailer.length );
			
			index += trailer.length;
			
			result = true;
		}
		catch( Exception ex )
		{
            Logger.singleton().devDebug(ex.toString());
		}
		
		super.offset = index;
		return result;
	}

	public byte[] toBytes()
	{
		byte[] data = null;
		try
		{
			data = new byte[this.getLength()];
	        int index = 0;

	        data[ index++ ] = kind;
	        data[ index++ ] = subKind;
	        
	        System.arraycopy( payload, 0, data, index, payload.length );
	        
	        index += payload.length;
	        
	        System.arraycopy( trailer, 0, data, index++, trailer.length );
		}
		catch(Exception ex)
		{
            Logger.singleton().devDebug(ex.toString());
		}

        return data;
	}
}
