/*
 * Adapts BlasterBase to a SmartControl remote, whose mode setup records are addressed by their
 * position in the device's reply. readModeSetupDevices requests those records, parses each into a
 * DataRecord and a DeviceInfoRecord, and turns each into an IRDevice. assignDeviceCodeset calls it
 * to fetch the current record for a slot, rewrites that record's codeset, and sends the record
 * back. testCodeset optionally downloads codeset data, then fires one key of that codeset as an IR
 * function. Both codeset methods take a 5-character codeset whose first letter maps to a device
 * code and whose remaining characters parse as the codeset number.
 */
package blaster;

import battery.CommandBuilder;
import battery.Packet;
import battery.RemoteCommand;
import com.elvora.control.IRDevice;
import com.elvora.driver.BlasterType;
import device.DataRecord;
import device.DeviceInfoRecord;
import device.RecordHeader;
import device2.CodesetTableOfa8Us;
import device2.ModeSetupDevice;
import devicetype.DeviceCategory;

import java.util.ArrayList;
import java.util.List;

public class SmartControlBlaster extends BlasterBase {

    public SmartControlBlaster(DataComm device) {
        super(device);
        try {
            // Replaces the QSMiniBlaster default that Blaster assigns.
            blasterType = BlasterType.SmartControl;
        } catch (Exception e) {
            logger.error(e);
        }
    }

    @Override
    public List<IRDevice> readModeSetupDevices(List<DeviceInfoRecord> deviceInfoRecords, List<DataRecord> dataRecords) {
        List<IRDevice> deviceList = new ArrayList<>();

        logger.devDebug("GetModeSetupRecords called SmartControlRemote8US");

        // Both lists are outputs that records are appended to, so callers pass empty lists to keep
        // indexes in line with slot numbers. With no device or a null list, the result is an empty
        // device list.
        if (device != null && deviceInfoRecords != null && dataRecords != null) {
            Packet packet = CommandBuilder.recordGetSetup();
            ArrayList<Byte> replyBytes = new ArrayList<Byte>();
            // Sends the record-get-setup packet with expectedOpcode 16, expectedOffset 2, no force
            // and a 5000 ms timeout; the decoded reply is then read from the inherited response
            // field, not from replyBytes.
            if (sendRequest(packet.toBytes(), (byte)16, 2, false, 5000, replyBytes)) {
                if (response == null)
                    return deviceList;
                // lastStatus is updated before the status check, so a failure is visible through
                // getLastStatus.
                lastStatus = processStatus(response.status);
                if (response.status != RemoteCommand.ResponseStatus.Successful) {
                    logger.devDebug("GetModeSetupRecords failed: " + response.status.toString());
                    return deviceList;
                } else {
                    byte[] modeBytes = response.commandPayload;
                    logger.devDebug("GetModeSetupRecords successful.  RapiPayload: ");

                    if (modeBytes != null)
                        logger.devDebug(BleDataComm.toHexString(modeBytes));
                    else
                        logger.devDebug("RAPIPayload is null!!!!!!!!!!!!!!!!");

                    if (modeBytes == null)
                        return deviceList;

                    try {
                        // The payload starts with a signed record count: 3 means three records
                        // follow from offset 1, while a first byte of 0x80 or above is negative
                        // and the loop runs zero times.
                        byte count = modeBytes[0];
                        logger.devDebug("GetModeSetupRecords Records count = " + count);
                        int offset = 1;
                        for (int i = 0; i < count; i++) {
                            DataRecord dataRecord = new DataRecord();
                            // Any parse failure returns the devices built so far; both output
                            // lists keep whatever they had already received.
                            if (!dataRecord.load(modeBytes, offset)) {
                                logger.devDebug("GetModeSetupRecords: Failed to parse USER RECORD...");
                                return deviceList;
                            }

                            if (dataRecord.header.type != RemoteCommand.RecordType.REC_MODE_SETUP) {
                                logger.devDebug("GetModeSetupRecords: RecordType is noe REC_MODE_SETUP - " + dataRecord.header.type.toString());
                                return deviceList;
                            }
                            // dataRecords receives the record before the body checks below, so
                            // after a later failure it can hold one more entry than
                            // deviceInfoRecords.
                            dataRecords.add(dataRecord);

                            logger.devDebug("GetModeSetupRecords Parsing USER RECORD - REC_MDOE_SETUP record...");
                            DeviceInfoRecord msr = new DeviceInfoRecord();
                            // The body must be at least as long as a DeviceInfoRecord; a missing
                            // or shorter body ends parsing.
                            if (dataRecord.body == null || dataRecord.body.length < msr.getLength()) {
                                logger.devDebug("GetModeSetupRecords Mode setup records size is too short...");
                                return deviceList;
                            }

                            // unpack the record body into MSR
                            if (!msr.load(dataRecord.body, 0)) {
                                logger.devDebug("GetModeSetupRecords:  Failed to parse REC_MODE_SETUP...");
                                return deviceList;
                            }

                            logger.devDebug("GetModeSetupRecords: parsing Mode Setup record successful");
                            logger.devDebug(" --------- Mode Setup Record = " + msr.offset + " : " + msr.deviceData.value);

                            deviceInfoRecords.add(msr);

                            IRDevice irDevice = new ModeSetupDevice(msr);
                            // The record's position i is used as the category code. The type name
                            // is set only when the category modes equal the device modes, ignoring
                            // case.
                            String modes = DeviceCategory.fromCode(i).getModes();
                            if (modes != null && modes.compareToIgnoreCase(irDevice.DeviceModes) == 0)
                                irDevice.DeviceTypeName = CodesetTableOfa8Us.typeNameForIndex(i);

                            logger.devDebug("GetModeSetupRecords: parsing Mode Setup record successful - "
                                    + irDevice.Codeset + " - " + irDevice.DeviceModes);
                            deviceList.add(irDevice);

                            // The next record starts dataSize bytes further on, read as unsigned
                            // 16-bit, so 0x8000 advances 32768 rather than going negative.
                            offset += (dataRecord.header.dataSize & 0xFFFF);
                        }
                    } catch (Exception ex) {
                        // Index errors from a truncated payload end up here, and the partial list
                        // is returned.
                        logger.devDebug(ex.toString());
                    }
                }
            }
        }
        return deviceList;
    }

    /**
     * The codeset must be 5 characters: a type letter and then digits. Slot 0 to 7 selects the
     * mode setup record by its position in the device's reply.
     */
    @Override
    public boolean assignDeviceCodeset(int slot, String codeset, byte[] codesetData) {
        boolean result = false;

        logger.debug("---- assignDeviceCodeset = " + slot + " - " + codeset);
        // A codeset not exactly 5 characters long, or a slot outside 0 to 7, returns false with
        // nothing sent.
        if (codeset != null && codeset.length() == 5 && slot >= 0 && slot < 8) {
            // Without codesetData the download is skipped and the codeset is taken as already
            // present; with it, a failed download stops the assignment.
            if (codesetData != null) {
                logger.debug("---- download codeset data");
                result = downloadCodeset(codeset, codesetData);
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    logger.error(ex.toString());
                }
            }
            else
                result = true;

            int codesetNumber = -1;
            try {
                // For example, "T0123" yields 123; a non-numeric tail fails here and blocks the
                // rest of the assignment.
                codesetNumber = Integer.valueOf(codeset.substring(1));
                logger.debug("---- Codeset Number: " + codesetNumber);
            } catch (Exception ex) {
                logger.error(ex.toString());
                result = false;
            }
            if (result == true) {
                try {
                    // From here only the device's confirmation of the record makes the call succeed.
                    result = false;
                    byte mask = (byte) (RemoteCommand.MatchFlags.MatchModeKey.getCode() | RemoteCommand.MatchFlags.MatchRecordType.getCode());
                    // create MSR header
                    RecordHeader header = new RecordHeader();
                    header.type = RemoteCommand.RecordType.REC_MODE_SETUP;
                    byte[] payload = new byte[header.getHeaderLength() + 1];
                    payload[0] = mask;

                    List<DeviceInfoRecord> deviceInfoRecords = new ArrayList<>();
                    List<DataRecord> dataRecords = new ArrayList<>();
                    // The records are read fresh, so the rewritten record keeps the device's own
                    // header for that slot.
                    List<IRDevice> deviceList = readModeSetupDevices(deviceInfoRecords, dataRecords);
                    // A slot beyond the records the device returned, such as slot 5 when only four
                    // came back, returns false.
                    if (slot < 0 || slot >= dataRecords.size())
                        return result;

                    DataRecord dataRecord = dataRecords.get(slot);
                    DeviceInfoRecord msr = deviceInfoRecords.get(slot);

                    // The layout is two zero bytes, then the slot's original header, then the
                    // rewritten record body.
                    payload = new byte[dataRecord.header.getHeaderLength() + msr.getLength() + 2];
                    payload[0] = 0;
                    payload[1] = 0;

                    // copy header into payload
                    System.arraycopy(dataRecord.header.toBytes(), 0, payload, 2, dataRecord.header.getHeaderLength());

                    // assign new codeset to MSR
                    msr.deviceData.code = CodesetTableOfa8Us.codeForMode(codeset.substring(0, 1));
                    // The number has at most four digits, so a value up to 9999 fits the short
                    // unchanged.
                    msr.deviceData.value = (short) (codesetNumber & 0xFFFF);
                    msr.mode = -1;
                    // Fill byte is the slot with the top three bits set, e.g. slot 3 gives
                    // 0xE3.
                    msr.fill((byte) ((slot | 0xE0) & 0xFF));

                    System.arraycopy(msr.toBytes(), 0, payload, dataRecord.header.getHeaderLength() + 2, msr.getLength());
                    logger.debug("Sending MODE Setup record");
                    // sendPacket already requires a SUCCEEDED status in the direct reply; the loop
                    // below also waits for the decoded response.
                    if (sendPacket(CommandBuilder.recordSet(payload))) {
                        // wait for response
                        long start = System.currentTimeMillis();
                        boolean success = false;
                        // Spins without sleeping for up to 2000 ms until response holds a Remote
                        // app reply and packet's opCode is AppBase; timing out leaves result
                        // false.
                        while ((System.currentTimeMillis() - start) < (2000)) {
                            if (response != null
                                    && response.app == Packet.AppType.Remote.getValue()
                                    && packet.opCode == Packet.OpCode.AppBase.getValue()) {
                                success = true;
                                break;
                            }
                        }
                        if (success) {
                            // lastStatus records the response status whether or not it is a
                            // success.
                            if ((lastStatus = processStatus(response.status)) == Blaster.Status.SUCCEEDED) {
                                result = true;
                                return result;
                            } else {
                                logger.devDebug("FAILED to Assign new codeset to mode Record: "
                                        + deviceList.get(slot).Codeset);
                                return false;
                            }
                        }
                    } else {
                        logger.devDebug("FAILED to SendRAPIPacket/Assign new codeset to mode Record: "
                                + deviceList.get(slot).Codeset);
                        return false;
                    }
                } catch (Exception ex) {
                    // Any exception ends the call with result still false, as set above.
                    logger.devDebug(ex.toString());
                }
            } else
                logger.debug("---- assignDeviceCodeset failed to download codeset: " + codeset);
        }

        return result;
    }

    @Override
    public boolean testCodeset(String codeset, int keyCode, byte[] codesetData) {
        boolean result = false;
        // A codeset not exactly 5 characters long returns false; a null or empty codesetData skips
        // the download.
        if (codeset != null && codeset.length() == 5) {
            if (codesetData != null && codesetData.length > 0) {
                logger.debug("--- SmartControl testCodeset " + codeset + " - " + keyCode + " - " + codesetData.length);
                result = downloadCodeset(codeset, codesetData);
            } else
                result = true;
            logger.debug("--- SmartControl testCodeset " + codeset + " - " + keyCode);
            if (result) {
                byte deviceCode = CodesetTableOfa8Us.codeForMode(codeset.substring(0, 1));
                byte flags = RemoteCommand.DataFlags.KeyScanCode.getCode();
                byte[] codes = new byte[1];
                // Only the low byte of keyCode is sent, so 0x1A5 becomes 0xA5.
                codes[0] = (byte) (keyCode & 0xFF);
                short codesetNumber;
                try {
                    // Parses the four characters after the type letter; a bad format such as
                    // "T12a4" returns false at once.
                    codesetNumber = Short.parseShort(codeset.substring(1));
                } catch (Exception ex) {
                    logger.error("--- Invalid Codeset format: " + codeset);
                    return false;
                }
                logger.debug("--- Test Code: " + deviceCode + " - " + codesetNumber + " - " + flags + " - " + codes);
                // The key is sent as a scan-code IR function for the device code and codeset
                // number. A true result sets result, while false leaves result as the download
                // step set it.
                if (sendAndWait(CommandBuilder.sendIrFunction(deviceCode, codesetNumber, flags, (byte) 0, codes))) {
                    result = true;
                    logger.error("#### Send IR Function success");
                }
            }
        }
        return result;
    }
}
