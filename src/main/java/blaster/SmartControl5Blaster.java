/*
 * Drives a blaster through the request helpers inherited from BlasterBase. readModeSetupDevices
 * sends a get-setup request, parses the reply payload as a count byte followed by mode setup
 * records, and turns each record into an IRDevice. assignDeviceCodeset may first download codeset
 * data, then reads those records again, rewrites the one at the given slot and sends it back,
 * polling for a reply. testCodeset may download data and then sends one key as an IR function.
 * Replies are read from the inherited response field after each send, and lastStatus records the
 * outcome.
 */
package blaster;

import battery.CommandBuilder;
import battery.Packet;
import battery.RemoteCommand;
import device.DataRecord;
import device.DeviceInfoRecord;
import device.RecordHeader;
import devicetype.DeviceCategoryV1;
import device2.CodesetMapper;
import device2.ModeSetupDevice;

import com.elvora.control.IRDevice;
import com.elvora.driver.BlasterType;

import java.util.ArrayList;
import java.util.List;

public class SmartControl5Blaster extends BlasterBase {

    public SmartControl5Blaster(DataComm dataComm) {
        super(dataComm);
      
        try {
        	this.blasterType = BlasterType.SmartControl;
        } catch (Exception e) {
            this.logger.error(e);
        }
    }

  
	
	/**
	 * Fills both caller lists and returns the IRDevices built so far. A failed request, missing
	 * payload, wrong record type or parse failure stops at that point and returns what was already
	 * built. A record whose body fails to load is already in dataRecords but not in infoRecords,
	 * so the two lists can differ by one.
	 */
	@Override
	public List<IRDevice> readModeSetupDevices(List<DeviceInfoRecord> infoRecords, List<DataRecord>  dataRecords){

		 List<IRDevice> irDevices = new ArrayList<IRDevice>();
		if (device == null) {
			return irDevices;
		}	
		if(infoRecords==null || dataRecords==null)
			return irDevices;
		
		
		Packet packet = CommandBuilder.recordGetSetup();
        ArrayList<Byte> replyBytes = new ArrayList<Byte>();

        if (!sendRequest(packet.toBytes(), (byte) 16, 2, false,5000, replyBytes)) {
            return irDevices;
        }
        // The result is read from the inherited response field, not from replyBytes.
        if (response == null) {
            return irDevices;
        }
        // Updated from every reply that arrives, including failed ones.
        lastStatus = processStatus(response.status);
		if(response.status == RemoteCommand.ResponseStatus.Successful){
				byte[] rapiPayload=response.commandPayload;
			    logger.devDebug("GetModeSetupRecords5 successful.  RapiPayload: ");
			    if(rapiPayload!=null)
			    	logger.devDebug(BleDataComm.toHexString(rapiPayload));
			    else
			    	logger.devDebug("RAPIPayload is null!!!!!!!!!!!!!!!!");
				if(rapiPayload==null)
					return irDevices;
				
				try{
					// first byte holds the number of records
					byte count=rapiPayload[0];
					// count is a signed byte, so a first byte above 0x7F, e.g. 0x85 read as -123,
					// makes the loop below run zero times.
					logger.devDebug("GetModeSetupRecords5 Records count = " + count);
					int dataIndex = 1;
					for(int index = 0; index < count; index++)
					{
						DataRecord rec = new DataRecord();
						boolean parsed =rec.load(rapiPayload, dataIndex);
						if(parsed)
						{
							if(rec.header.type == RemoteCommand.RecordType.REC_MODE_SETUP)
							{
								dataRecords.add(rec);
							}
							else
							{
								logger.devDebug("GetModeSetupRecords5: RecordType is noe REC_MODE_SETUP - " + rec.header.type.toString());
								return irDevices;
							}
								
						}
						else
						{
							logger.devDebug("GetModeSetupRecords5: Failed to parse USER RECORD...");
							return irDevices;
						}
						logger.devDebug("GetModeSetupRecords5 Parsing USER RECORD - REC_MDOE_SETUP record...");
							
						DeviceInfoRecord info = new DeviceInfoRecord();
						byte[] body =  rec.body;
						// The body must hold at least a full DeviceInfoRecord; a shorter body ends
						// parsing.
						if(body != null && body.length >= info.getLength())
						{
							parsed = info.load(rec.body, 0);
							if(parsed)
							{
								logger.devDebug("GetModeSetupRecords5: parsing Mode Setup record successful");
								logger.devDebug(" --------- Mode Setup Record = " + info.offset + " : " +info.deviceData.value);

							    infoRecords.add(info);
							    IRDevice irDevice = new ModeSetupDevice(info);
							    // The record's position in the reply is used as the category code;
							    // the type name is set only when that category's modes string
							    // equals the device's modes, ignoring case.
							    String modes = DeviceCategoryV1.fromCode(index).getModes();
							    if(modes != null && modes.compareToIgnoreCase(irDevice.DeviceModes) == 0)
							    {
							    	irDevice.DeviceTypeName = CodesetMapper.typeNameForIndex(index);
							    }
								// Position 3 is always overridden to "MEDIA" with modes "N",
								// whatever the comparison above decided.
								if(index == 3) {
									irDevice.DeviceTypeName = "MEDIA";
									irDevice.DeviceModes = "N";
								}
							    logger.devDebug("GetModeSetupRecords5: parsing Mode Setup record successful - " + irDevice.Codeset + " - " + irDevice.DeviceModes);
						    	irDevices.add(irDevice);
							}
							else {
								logger.devDebug("GetModeSetupRecords5:  Failed to parse REC_MODE_SETUP...");
							return irDevices;
						}
					}
						else
						{
							logger.devDebug("GetModeSetupRecords5 Mode setup records size is too short...");
							return irDevices;
						}
			      // Masking with 0xFFFF reads the size as unsigned 16-bit, so a size of (short)
			      // 0x8000 advances 32768 bytes rather than moving backwards.
			      dataIndex += (rec.header.dataSize & 0xFFFF);
					}
				}
				catch(Exception e)
				{
					// An exception, such as an empty payload failing at index 0, ends parsing, and
					// the list built so far is returned.
					logger.devDebug(e.toString());
				}
		}
        else
        {
        	logger.devDebug("GetModeSetupRecords5 failed: " + response.status.toString());
        }
		return irDevices;
	}
	
	/**
	 * Expects a 5-character codeset and a slot from 0 to 4. The first character picks the device
	 * code through CodesetMapper.codeForMode and the other four give the number, e.g. "T1234"
	 * gives mode "T" and 1234. Succeeds when the device confirms the rewritten record with a
	 * successful status.
	 */
	@Override
	public boolean assignDeviceCodeset(int slot, String codeset, byte[] codesetData)
	{
		boolean result = false;
		logger.debug("---- assignDeviceCodeset5 = " + slot + " - " + codeset + " codesetData:" + codesetData);
		// Invalid arguments return false before anything is sent.
		if(codeset == null || codeset.length() != 5 || slot < 0 || slot >= 5) {
			return result;
		}
		
		result = true;
		if(codesetData != null)
		{
			logger.debug("---- download codeset data");
			// A failed download skips the record update; after any download the method pauses 500
			// ms before continuing.
			result = downloadCodeset(codeset, codesetData);
			try {
				Thread.sleep(500); // wait for the download to take effect
			}
			catch(Exception e) 
			{
				logger.error(e.toString());
	        }	
		}
		
		try
		{
			int codesetNumber = -1;
			try{
				// Parses the four characters after the mode; non-digits, e.g. "T12A4", throw and
				// set result false, so no record is sent.
				codesetNumber = Integer.valueOf(codeset.substring(1));
				logger.debug("---- Codeset Number: " + codesetNumber);
			} catch(Exception e) {
				logger.error(e.toString());
				result = false;
			}
			
			if(result)
			{

				// From here only the device's confirmation of the record makes the call succeed.
				result = false;
				byte recordFlags = (byte) (RemoteCommand.MatchFlags.MatchModeKey.getCode() | RemoteCommand.MatchFlags.MatchRecordType.getCode());
				RecordHeader recHeader = new RecordHeader();
				recHeader.type = RemoteCommand.RecordType.REC_MODE_SETUP;
				byte[] deviceRecordData = new byte[1 + recHeader.getHeaderLength()];
				deviceRecordData[0] = recordFlags;
			
				
				List<DeviceInfoRecord> deviceInfos = new ArrayList<DeviceInfoRecord>();
				List<DataRecord>  dataRecords = new ArrayList<DataRecord>();
				// Reads the device's current records to use as a template; slot picks the
				// record.
				List<IRDevice> irDeviceList = readModeSetupDevices(deviceInfos, dataRecords);
				logger.debug("Sending MODE Setup record : " + BleDataComm.toHexString(deviceRecordData));
				// readModeSetupDevices above sends a second get-setup request; a slot at or beyond
				// the number of records it returned fails the call.
				if (slot < 0 ||slot >= dataRecords.size()) {
					return result;
				} 
					
				DataRecord dataRecord = dataRecords.get(slot);
				DeviceInfoRecord deviceInfoRecord = deviceInfos.get(slot);
					
				// Layout is two zero bytes, then the existing header, then the updated info
				// record; e.g. with a 4-byte header and a 6-byte info record the buffer is 12
				// bytes, header at 2–5 and info at 6–11.
				byte[] deviceRecord = new byte[dataRecord.header.getHeaderLength() + deviceInfoRecord.getLength()+2];
				deviceRecord[0] = 0x00;
				deviceRecord[1] = 0x00;
					
				System.arraycopy(dataRecord.header.toBytes(), 0, deviceRecord, 2, dataRecord.header.getHeaderLength());
					
				deviceInfoRecord.deviceData.code = CodesetMapper.codeForMode(codeset.substring(0, 1));
				deviceInfoRecord.deviceData.value=(short)(codesetNumber&0xFFFF);
				deviceInfoRecord.mode = -1;
	
				// Fill byte per slot: slots 0 to 2 give 0xE0 | slot, e.g. slot 2 gives 0xE2, while
				// slot 3 gives 0xE4 and slot 4 gives 0xE3.
				if(slot == 0x04) {
					deviceInfoRecord.fill((byte) 0xE3);
				} else if (slot == 0x03) {
					deviceInfoRecord.fill((byte) 0xE4);
				} else {
					deviceInfoRecord.fill((byte) ((slot | 0xE0) & 0xFF));
				}
				System.arraycopy(deviceInfoRecord.toBytes(), 0, deviceRecord, dataRecord.header.getHeaderLength()+2, deviceInfoRecord.getLength());
				
				logger.debug("Sending MODE Setup record");
				logger.debug("Sending MODE Setup record : " + BleDataComm.toHexString(deviceRecord));
			    	
			    // send the record and wait up to two seconds for the matching response
				if (sendAndWait(CommandBuilder.recordSet(deviceRecord))) {
				    // Polls the inherited response field without sleeping until the checks below
				    // pass; once 2000 ms have passed it returns false.
				    long start = System.currentTimeMillis();
				    Packet response = null;
				    do
				    {
				    	if(System.currentTimeMillis()-start>=2000) {
				    		return result;
				    	}
				    	response = this.response;
				    } while (response == null
				    		|| response.app != Packet.AppType.Remote.getValue()
				    		|| packet.opCode != Packet.OpCode.AppBase.getValue());

				    // Only a status that processStatus maps to SUCCEEDED makes the call succeed;
				    // any other reply returns false.
				    lastStatus = processStatus(this.response.status);
				    if (lastStatus == Blaster.Status.SUCCEEDED) {
				    	return true;
				    }
				    logger.devDebug("FAILED to Assign new codeset to mode Record: " + irDeviceList.get(slot).Codeset);
				    return false;
				}
				logger.devDebug("FAILED to SendRAPIPacket/Assign new codeset to mode Record: " + irDeviceList.get(slot).Codeset);
				return false;
			}
			else
				logger.debug("---- assignDeviceCodeset failed to download codeset: " + codeset);
		}
		catch(Exception e)
		{
			logger.devDebug(e.toString());
		}
		return result;
	}
	
	/**
	 * Checks only that the codeset has 5 characters; the first picks the device code and the rest
	 * must parse as a short, e.g. "T0123" gives 123. A failed download returns false before
	 * anything is sent, and success means only that sendPacket accepted the packet, with no reply
	 * awaited.
	 */
	@Override
	public boolean testCodeset(String codeset, int keyCode, byte[] codesetData){
		/*
		 * Commands themselves are built by CommandBuilder class sendIrFunction method
		 */
		boolean result = false;

		if(codeset == null || codeset.length() != 5) 
			return result;
		result = true;
		if(codesetData != null && codesetData.length > 0)
		{
			logger.debug("--- SmartControl5 testCodeset " + codeset + " - " + keyCode + " - " + codesetData.length);
			result = downloadCodeset(codeset,codesetData);
		}
		logger.debug("--- SmartControl5 testCodeset " + codeset + " - " + keyCode);
		if(result)
		{
			byte deviceCode = CodesetMapper.codeForMode(codeset.substring(0, 1));
			byte dataFlags = RemoteCommand.DataFlags.KeyScanCode.getCode();
			
			byte[] codes = new byte[1];
			// Only the low byte of keyCode is sent, so 300 becomes 44.
			codes[0] = (byte)(keyCode & 0xFF);
			short codesetNumber; 
			try {
				codesetNumber = Short.parseShort(codeset.substring(1));
			} catch (Exception ex) {
				logger.error("--- Invalid Codeset format: " + codeset);
				return false;
			}
			logger.debug("--- Test Code: " + deviceCode +" - " + codesetNumber + " - " + dataFlags + " - " +codes);
			result = false;
			if (sendPacket(CommandBuilder.sendIrFunction(deviceCode, codesetNumber, dataFlags, (byte)0, codes))){
				logger.error("#### Send IR Function success" );
				result = true;
			}
		}
			
		return result;
	}

}
