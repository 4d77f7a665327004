package blaster;

import battery.CommandBuilder;
import battery.BatteryStatus;
import battery.FragmentHandler;
import battery.ImageFileHeader;
import battery.OtaMessage;
import battery.Packet;
import battery.RemoteCommand;
import battery.ResponseListener;
import com.elvora.control.IFirmwareUpdateCallback;
import com.elvora.control.IRDevice;
import com.elvora.driver.BlasterType;
import device.ByteUtil;
import device.DataRecord;
import device.DeviceInfoRecord;
import device.RecordHeader;
import device2.CodesetTableOfa8Eu;
import device2.ModeSetupDevice;
import devicetype.DeviceCategoryAlt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The OFA 8 EU blaster ("Smart") and the base of the other SmartControl blasters. Requests go out
 * as packets, split by FragmentHandler into the 20 bytes a BLE write carries. The FragmentHandler
 * rebuilds the replies: remote command replies arrive through onCommand, other packets through
 * onMessage. One request waits for its reply at a time.
 */
public class BlasterBase extends Blaster implements ResponseListener {

    /**
     * A BLE write carries 20 bytes: the 4-byte packet header and 16 bytes of payload.
     */
    private static final int FRAGMENT_PAYLOAD = 16;
    private static final int REPLY_TIMEOUT = 5000;
    /**
     * An FDRA image moves one section per request; IRManager hands it on in sections of this size.
     */
    private static final int FDRA_SECTION = 531;
    private static final int OTA_BLOCK = 128;
    private static final int IMAGE_HEADER = 18;

    public IFirmwareUpdateCallback firmwareUpdateCallback = null;
    /**
     * The last remote command reply.
     */
    protected volatile RemoteCommand response = null;
    /**
     * The last packet received, remote command replies included.
     */
    protected volatile Packet packet = null;

    public BlasterBase(DataComm device) {
        super(device);
        blasterType = BlasterType.SmartControl;
        // The FragmentHandler takes over from Blaster as the link's listener.
        new FragmentHandler(device).setListener(this);
    }

    @Override
    public void onMessage(Packet message) {
        synchronized (dataReady) {
            packet = message;
            dataReady.notifyAll();
        }
    }

    @Override
    public void onCommand(RemoteCommand command) {
        synchronized (dataReady) {
            response = command;
            packet = command;
            dataReady.notifyAll();
        }
    }

    /**
     * Forgets the last reply, then writes the request in BLE-sized fragments.
     */
    private boolean send(Packet request) {
        synchronized (dataReady) {
            response = null;
            packet = null;
        }
        if (device == null)
            return false;
        for (Packet part : FragmentHandler.split(request, FRAGMENT_PAYLOAD)) {
            if (!device.send(part.toBytes()))
                return false;
        }
        return true;
    }

    /**
     * Waits up to timeout ms for a reply packet; null when none came.
     */
    private Packet awaitReply(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        synchronized (dataReady) {
            try {
                for (long left = timeout; packet == null && left > 0; left = end - System.currentTimeMillis())
                    dataReady.wait(left);
            } catch (InterruptedException ex) {
                logger.error(ex);
            }
            return packet;
        }
    }

    private synchronized Packet exchange(Packet request) {
        return send(request) ? awaitReply(REPLY_TIMEOUT) : null;
    }

    /**
     * Sends the command once, without waiting for its reply.
     */
    protected boolean sendPacket(RemoteCommand command) {
        return send(command);
    }

    /**
     * Sends the command and waits for its reply, whose status becomes the last status (no reply:
     * NOVALIDCONNECTION). True when the reply is Successful.
     */
    protected boolean sendAndWait(RemoteCommand command) {
        exchange(command);
        RemoteCommand reply = response;
        lastStatus = reply == null ? Status.NOVALIDCONNECTION : processStatus(reply.status);
        return lastStatus == Status.SUCCEEDED;
    }

    /**
     * Sends the packet bytes and waits up to timeout ms for the reply, whose bytes go into
     * readBytes. Only a forced request insists on expectedOpcode at expectedOffset of the reply.
     */
    @Override
    protected synchronized boolean sendRequest(byte[] command, byte expectedOpcode, int expectedOffset, boolean force, int timeout, List<Byte> readBytes) {
        if (command == null || !send(new Packet(command)))
            return false;
        Packet reply = awaitReply(timeout);
        if (reply == null || reply.payload == null)
            return false;
        byte[] data = reply.toBytes();
        if (force && (data.length <= expectedOffset || data[expectedOffset] != expectedOpcode))
            return false;
        for (byte b : data)
            readBytes.add(b);
        return true;
    }

    protected Status processStatus(RemoteCommand.ResponseStatus status) {
        switch (status) {
            case Successful:
                return Status.SUCCEEDED;
            case InvalidDeviceCode:
                return Status.INVALID_DEVICE_CODE;
            case InvalidDeviceType:
                return Status.INVALID_DEVICE_TYPE;
            case NoIRFunctionOrInvalidKeyCode:
                return Status.INVALID_KEY_CODE;
            case MemoryFull:
                return Status.OUT_OF_MEMORY;
            case LowBattery:
                return Status.LOW_VOLTAGE;
            case InvalidCommand:
                return Status.INVALIDCOMMAND;
            case RecvPacketOutOfSequence:
                return Status.INCORRECTSEQNUMBER;
            case CommunicationError:
                return Status.NOVALIDCONNECTION;
            case ChecksumError:
            case InvalidParameters:
                return Status.INVALID_DATA_PACKET_FORMAT;
            case Unknown:
                return Status.UNKOWN_ERROR;
            default:
                return Status.UNDEFINEDERROR;
        }
    }

    /**
     * "T1234" gives 1234; -1 when the codeset is not a letter and four digits.
     */
    private static int codesetNumber(String codeset) {
        try {
            if (codeset != null && codeset.length() == 5)
                return Integer.parseInt(codeset.substring(1));
        } catch (NumberFormatException ex) {
            // not a codeset
        }
        return -1;
    }

    /**
     * A record-set payload: two zero bytes, the record header, then the record body.
     */
    private static byte[] recordPayload(RecordHeader header, byte[] body) {
        byte[] payload = new byte[2 + header.getHeaderLength() + body.length];
        System.arraycopy(header.toBytes(), 0, payload, 2, header.getHeaderLength());
        System.arraycopy(body, 0, payload, 2 + header.getHeaderLength(), body.length);
        return payload;
    }

    /**
     * Major, minor, then the build low byte first, the order of an image file header's version.
     */
    @Override
    public String getVersion() {
        Packet reply = exchange(new Packet(Packet.AppType.UAPI, Packet.OpCode.VersionInfo.getValue()));
        if (reply == null || reply.payload == null || reply.payload.length < 4)
            return "";
        byte[] v = reply.payload;
        return String.format(Locale.US, "%d.%d.%d", v[0] & 0xFF, v[1] & 0xFF, (v[3] & 0xFF) << 8 | v[2] & 0xFF);
    }

    /**
     * Stores a codeset's data on the blaster as an upgrade record: the codeset number (two bytes,
     * high first), then the data.
     */
    public boolean downloadCodeset(String codeset, byte[] data) {
        int number = codesetNumber(codeset);
        if (number < 0 || data == null)
            return false;
        byte[] body = new byte[2 + data.length];
        body[0] = (byte) (number >> 8);
        body[1] = (byte) number;
        System.arraycopy(data, 0, body, 2, data.length);
        RecordHeader header = new RecordHeader();
        header.type = RemoteCommand.RecordType.REC_UPGRADE_CODE_TYPE2;
        header.dataSize = (short) (header.getHeaderLength() + body.length);
        return sendAndWait(CommandBuilder.recordSet(recordPayload(header, body)));
    }

    /**
     * Sends one key as a scan code through the codeset, after downloading its data when given.
     */
    public boolean testCodeset(String codeset, int keyCode, byte[] codesetData) {
        int number = codesetNumber(codeset);
        if (number < 0 || (codesetData != null && codesetData.length > 0 && !downloadCodeset(codeset, codesetData)))
            return false;
        return sendAndWait(CommandBuilder.sendIrFunction(CodesetTableOfa8Eu.codeForMode(codeset.substring(0, 1)),
                (short) number, RemoteCommand.DataFlags.KeyScanCode.getCode(), (byte) 0, new byte[]{(byte) keyCode}));
    }

    /**
     * Reads the mode setup records, one per slot, into the caller's lists and returns one device
     * per record. Parsing stops at the first bad record.
     */
    public List<IRDevice> readModeSetupDevices(List<DeviceInfoRecord> infoRecords, List<DataRecord> dataRecords) {
        List<IRDevice> devices = new ArrayList<>();
        if (device == null || infoRecords == null || dataRecords == null)
            return devices;
        if (!sendRequest(CommandBuilder.recordGetSetup().toBytes(), (byte) 16, 2, false, REPLY_TIMEOUT, new ArrayList<Byte>()) || response == null)
            return devices;
        lastStatus = processStatus(response.status);
        byte[] data = response.commandPayload;
        if (lastStatus != Status.SUCCEEDED || data == null)
            return devices;
        // The count byte, then the records.
        int offset = 1;
        for (int i = 0; i < data[0]; i++) {
            DataRecord record = new DataRecord();
            DeviceInfoRecord info = new DeviceInfoRecord();
            if (!record.load(data, offset) || record.header.type != RemoteCommand.RecordType.REC_MODE_SETUP
                    || record.body == null || record.body.length < info.getLength() || !info.load(record.body, 0))
                break;
            dataRecords.add(record);
            infoRecords.add(info);
            IRDevice irDevice = new ModeSetupDevice(info);
            // The slot position is the category code.
            String modes = DeviceCategoryAlt.fromCode(i).getModes();
            if (modes != null && modes.compareToIgnoreCase(irDevice.DeviceModes) == 0)
                irDevice.DeviceTypeName = CodesetTableOfa8Eu.typeNameForIndex(i);
            devices.add(irDevice);
            offset += record.header.dataSize & 0xFFFF;
        }
        return devices;
    }

    /**
     * Puts a codeset into a slot (0 to 7): the slot's record goes back with the new type and
     * number, its key bytes filled with the slot's mode key 0xE0 + slot.
     */
    public boolean assignDeviceCodeset(int slot, String codeset, byte[] codesetData) {
        int number = codesetNumber(codeset);
        if (number < 0 || (codesetData != null && !downloadCodeset(codeset, codesetData)))
            return false;
        List<DeviceInfoRecord> infos = new ArrayList<>();
        List<DataRecord> records = new ArrayList<>();
        readModeSetupDevices(infos, records);
        if (slot < 0 || slot >= records.size())
            return false;
        DeviceInfoRecord msr = infos.get(slot);
        msr.deviceData.code = CodesetTableOfa8Eu.codeForMode(codeset.substring(0, 1));
        msr.deviceData.value = (short) number;
        msr.fill((byte) (slot | 0xE0));
        return sendAndWait(CommandBuilder.recordSet(recordPayload(records.get(slot).header, msr.toBytes())));
    }

    /**
     * Empties a slot: removes the mode setup record that carries the slot's mode key.
     */
    public boolean deleteDevice(int slot) {
        List<DeviceInfoRecord> infos = new ArrayList<>();
        readModeSetupDevices(infos, new ArrayList<DataRecord>());
        if (slot < 0 || slot >= infos.size())
            return false;
        byte[] payload = {(byte) (RemoteCommand.MatchFlags.MatchRecordType.getCode() | RemoteCommand.MatchFlags.MatchModeKey.getCode()),
                RemoteCommand.RecordType.REC_MODE_SETUP.getCode(), infos.get(slot).first, (byte) 0xFF, (byte) 0xFF};
        return sendAndWait(new RemoteCommand(RemoteCommand.CommandCode.CMD_RECORDREMOVE, payload));
    }

    /**
     * Makes the remote sound for timeout ms; true when the blaster acknowledged.
     */
    public boolean findRemote(int timeout) {
        return exchange(FragmentHandler.buildTimeout((short) timeout)) != null;
    }

    /**
     * Health, level, then the voltage (two bytes, high first); a default status without a reply.
     */
    public BatteryStatus readBatteryStatus() {
        Packet reply = exchange(Packet.buildBatteryStatus());
        if (reply == null || reply.payload == null || reply.payload.length < 4)
            return new BatteryStatus();
        return new BatteryStatus(reply.payload[0], reply.payload[1], ByteUtil.readShort(reply.payload, 2));
    }

    public boolean getActivityRecords() {
        return sendAndWait(CommandBuilder.recordGetNevoSmart());
    }

    private void progress(int percent) {
        IFirmwareUpdateCallback callback = firmwareUpdateCallback;
        if (callback != null)
            callback.updateProgress(percent);
    }

    private void finished(int status) {
        IFirmwareUpdateCallback callback = firmwareUpdateCallback;
        if (callback != null)
            callback.updateFinished(status);
    }

    /**
     * Reads the FDRA image section by section. Each reply holds the image's section count, then
     * the section. Progress goes to the firmware update callback; null when a reply is missing.
     */
    public byte[] uploadFdra() {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        int sections = 1;
        for (int i = 0; i < sections; i++) {
            Packet reply = exchange(FragmentHandler.buildFdra((byte) i, (byte) 0));
            if (reply == null || reply.payload == null || reply.payload.length == 0) {
                finished(1);
                return null;
            }
            sections = reply.payload[0] & 0xFF;
            image.write(reply.payload, 1, reply.payload.length - 1);
            progress(sections == 0 ? 100 : (i + 1) * 100 / sections);
        }
        finished(0);
        return image.toByteArray();
    }

    /**
     * Writes an FDRA image section by section: each request names the section and the image's
     * section count, followed by the section's bytes.
     */
    public boolean setActivity(byte[] fdra) {
        if (fdra == null)
            return false;
        int sections = (fdra.length + FDRA_SECTION - 1) / FDRA_SECTION;
        for (int i = 0; i < sections; i++) {
            Packet request = FragmentHandler.buildFdra((byte) i, (byte) sections);
            int from = i * FDRA_SECTION;
            int length = Math.min(FDRA_SECTION, fdra.length - from);
            byte[] payload = Arrays.copyOf(request.payload, request.payload.length + length);
            System.arraycopy(fdra, from, payload, request.payload.length, length);
            request.payload = payload;
            if (exchange(request) == null)
                return false;
        }
        return true;
    }

    /**
     * Sends a firmware image (an image file header, then the file): the announcement with its size
     * and block count, the blocks, then the closing packet. Progress goes to the firmware update
     * callback.
     */
    public boolean otaUpdate(byte[] data) {
        ImageFileHeader header = new ImageFileHeader(data);
        boolean ok = header.hasPayload && data.length >= IMAGE_HEADER + header.fileSize;
        int blocks = (header.fileSize + OTA_BLOCK - 1) / OTA_BLOCK;
        ok = ok && exchange(header.toSizedPacket(header.fileSize, blocks)) != null;
        for (int i = 0; ok && i < blocks; i++) {
            int from = IMAGE_HEADER + i * OTA_BLOCK;
            byte[] block = Arrays.copyOfRange(data, from, Math.min(from + OTA_BLOCK, IMAGE_HEADER + header.fileSize));
            ok = exchange(new OtaMessage(OtaMessage.OtaType.PayloadDataReply, block)) != null;
            progress((i + 1) * 100 / blocks);
        }
        ok = ok && exchange(header.toShortPacket()) != null;
        finished(ok ? 0 : 1);
        return ok;
    }
}
