/*
 * Parses one length-prefixed record: a six-byte header read by RecordHeader, then a body whose
 * size is the header's dataSize minus the header length. On return, offset points just past
 * whatever was consumed, so a caller can chain loads through one buffer.
 */
package device;

import com.elvora.utils.Logger;

/**
 * DataRecord
 *
 */

public class DataRecord extends Record
{
	public RecordHeader header;
	public byte[] body;

	public DataRecord()
	{
		super();
		header = new RecordHeader();
		body   = null;
	}

	public int getLength() 
	{ 
		int result = header.getHeaderLength();
		if( body != null ) result += body.length;
		
		return result; 
	}

	
	public boolean load(byte[] data, int index)
	{
		boolean result = false;
		
		try
		{
			if( !header.load( data, index ) )
			{
				result = false;
				Logger.singleton().devDebug("Failed to load record header************");
			}
			else
			{
				// has body ?
				index = header.offset;
	
				// Masked so a size above 0x7FFF is not negative; for example dataSize 10 with the
				// header at 0 gives a four-byte body starting at 6.
				int recordSize = header.dataSize & 0xFFFF;
				// 0xFFFF marks a record reaching the end of the data; with 20 bytes of data and
				// the body at 6, recordSize becomes 20 and the body 14 bytes.
				if( recordSize == 0xFFFF ) 
				{
					// up to the end of data block, counted with the header like any other dataSize
					recordSize = data.length - index + header.getHeaderLength();
				}
				
				
				if(recordSize + index - header.getHeaderLength() > data.length)
				{
					// the record runs past the data: not loaded, and the body is left unset
					result = false;
					Logger.singleton().devDebug("Failed to load record header-: " + " datasize: " + recordSize + " index: " + index + " data Length: " + data.length);
				}
				else
				{
					int bodySize = recordSize - header.getHeaderLength();
					body = new byte[ bodySize ];
					if( bodySize > 0 )
					{
						System.arraycopy( data, index, body, 0, body.length );
						index += bodySize;
					}
					
					result = true;
					Logger.singleton().devDebug("loaded record" + " datasize: " + recordSize + " index: " + index + " data Length: " + data.length);
				}
			}
		}
		catch( Exception ex )
		{
            Logger.singleton().devDebug(ex.toString());
		}

		// On a header failure this is still the index passed in; on an overrun it is just past the
		// header.
		super.offset = index;
		return result;
	}

	
}
