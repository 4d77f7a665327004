/*
 * Holds a ten-byte item made of a three-byte DeviceDataRecord, a mode byte and six single bytes,
 * read by load and written back in the same order by toBytes.
 */
package device;

import com.elvora.utils.Logger;

/**
 * DeviceInfoRecord
*/

public class DeviceInfoRecord extends Record
{


	public DeviceDataRecord deviceData;
	public byte mode;
	public byte first;
	public byte second;
	public byte third;
	public byte fourth;
	public byte fifth;
	public byte sixth;

	public DeviceInfoRecord()
	{
		super( );

		deviceData = new DeviceDataRecord();
		mode = 0;
		first = 0;
		second = 0;
		third = 0;
		fourth = 0;
		fifth = 0;
		sixth = 0;
	}

	public int getLength() { return 10; }

	/**
	 * Sets mode to 0xFF and all six bytes to the given value; for example fill(0) gives mode -1
	 * and six zeros.
	 */
	public void fill(byte value) {
		// device data is left untouched
		mode = -1;
		first = value;
		second = value;
		third = value;
		fourth = value;
		fifth = value;
		sixth = value;
	}
	
	
	public boolean load( byte[] data, int index )
	{
		boolean result = false; 

		try
		{
			deviceData = new DeviceDataRecord();
			// Only its offset is used here, so mode is read from wherever that offset was left.
			deviceData.load( data, index );
			index = deviceData.offset;
			
			mode   = data[ index++ ];
			first  = data[ index++ ];
			second = data[ index++ ];
			third  = data[ index++ ];
			fourth = data[ index++ ];
			fifth  = data[ index++ ];
			sixth  = data[ index++ ];
			
			result = true;
		}
		catch( Exception ex )
		{
            // An array read past the end lands here, returning false and keeping the fields read
            // so far.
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
			// getLength is 10: three device bytes, the mode byte and six more.
			data = new byte[this.getLength()];

			// deviceData is set from construction, so a filled record that was never loaded keeps
			// its mode and value bytes.
			byte[] deviceRecord = deviceData.toBytes();
			
	        int index = 0;
	        for(byte b: deviceRecord)
	        {
	        	data[index] = b;
	        	index++;
	        }


	        data[ index++ ] = mode;
	        data[ index++ ] = first;
	        data[ index++ ] = second;
	        data[ index++ ] = third;
	        data[ index++ ] = fourth;
	        data[ index++ ] = fifth;
	        data[ index ] = sixth;
	        
		}
		catch(Exception ex)
		{
            Logger.singleton().devDebug(ex.toString());
		}

        return data;
	}
}
