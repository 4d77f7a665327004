/*
 * Reads and writes the six-byte header in front of a record: a big-endian size, a type code mapped
 * through RecordType, then extra, group and flag bytes. DataRecord uses its offset and
 * getHeaderLength to find the body.
 */
package device;

import com.elvora.utils.Logger;
import battery.RemoteCommand.RecordType;

/**
 * RecordHeader
 *
 */

public class RecordHeader extends Record
{
	/**
	 * Signed as stored; DataRecord masks it with 0xFFFF before use.
	 */
	public short dataSize;
	public RecordType type;
	public byte extra;
	public byte group;
	public byte flag;
	
	public RecordHeader()
	{
		super();
		dataSize = 0;
		type = RecordType.REC_UNKNOWN;
		extra = 0x00;
		group = 0x00;
		flag = 0x00;
		super.offset = 0;
	}

	public int getHeaderLength() { return 6; }
	
	public boolean load(byte[] data, int index)
	{
		boolean result = false;
		// Fewer than six bytes left keeps all fields unchanged and leaves offset at index.
		if( data == null || data.length - index < 6 )
		{
			super.offset = index;
			if(data != null)
				Logger.singleton().devDebug("data.Length < 6: {0}", data.length);
			else
				Logger.singleton().devDebug("data is null!!!!!!!!!!!!! ");
			return result;
		}else
			{
			Logger.singleton().devDebug("data.Length: {0}", data.length);
			result = true;
			}
		
		dataSize = ByteUtil.readShort( data, index );
		index += 2;
		
		type = RecordType.fromCode( data[ index++ ] );
		extra = data[ index++ ];
		group = data[ index++ ];
		flag = data[ index++ ];

		super.offset = index;
		return result;
	}

	public byte[] toBytes()
	{
		byte[] data = new byte[ 6 ];
		
		data[ 0 ] = (byte)( (dataSize & 0xFF00) >>> 8 );
		data[ 1 ] = (byte)( dataSize & 0x00FF );
		data[ 2 ] = type.getCode();
		data[ 3 ] = extra;
		data[ 4 ] = group;
		data[ 5 ] = flag;
		
		return data;
	}


}
