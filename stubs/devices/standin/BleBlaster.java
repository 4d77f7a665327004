// Stand-in for the BLE IR blaster the app drives (a SmartControl remote's blaster; the hardware
// cannot be had here), built on Robolectric's Bluetooth shadows. It advertises one of the names
// "Smart" (OFA 8 EU), "SmArt" (OFA 8 US) or "5mart" (OFA 5 EU) with service 0xFFE0 as a scan
// result, takes the app's GATT connection through a connection interceptor, reads what the app
// writes to 0xFFE1 and replies as changes of 0xFFE2, fragmenting long replies. It answers the
// blaster protocol from its own state: the mode-setup slots (RECORDGET, RECORDSET, RECORDREMOVE),
// the codesets downloaded, the IR functions sent, the find-remote time, a battery level, a version
// and a stored FDRA image.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BleBlaster {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final int BLE_PAYLOAD = 16;
    static final int FDRA_SECTION = 531;
    // Packet apps and opcodes, remote commands and their reply status codes.
    static final int UAPI = 0x00, OTA = 0x01, REMOTE = 0x11, FINDER = 0x25, BATTERY = 0x43;
    static final int VERSION = 0x10, ERROR = 0x3F, APP_BASE = 0x40, FDRA = 0x47;
    static final int RECORD_GET = 0x81, RECORD_SET = 0x82, RECORD_REMOVE = 0x83, SEND_IR = 0x85;
    static final int MODE_SETUP = 0x00, UPGRADE_CODE = 0x10, KEY_SCAN_CODE = 0x08;
    static final int OK = 0x00, INVALID_COMMAND = 0x01, CHECKSUM_ERROR = 0x02, INVALID_PARAMETERS = 0x04,
            INVALID_SLOT = 0x80, INVALID_DEVICE_TYPE = 0x81, INVALID_DEVICE_CODE = 0x82, NO_IR_FUNCTION = 0x83;

    public final String name;
    public final String address;
    /** Mode-setup record bodies, one per slot: type code, codeset number (high byte first), mode, six key bytes. */
    public final List<byte[]> slots = new ArrayList<>();
    /** Downloaded codeset data by codeset number. */
    public final Map<Integer, byte[]> codesets = new LinkedHashMap<>();
    /** IR functions sent (once their reply is out): type code, codeset number, key. */
    public final List<int[]> irSent = Collections.synchronizedList(new ArrayList<>());
    /** The last find-remote time in 62.5 ms units, -1 before any. */
    public int findRemoteUnits = -1;
    public int batteryLevel = 80;
    /** Volts times 2048. */
    public int batteryVoltage = 3 * 2048;
    public byte[] version = {1, 4, 16, 0};
    public byte[] fdra = new byte[2 * FDRA_SECTION];
    public volatile boolean connected;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private final ByteArrayOutputStream fragments = new ByteArrayOutputStream();
    private ByteArrayOutputStream fdraWrite;
    private int[] sending;

    /**
     * A blaster named "Smart", "SmArt" or "5mart": eight slots (five for "5mart") holding the
     * factory codesets 1000 + slot, each slot with its mode key.
     */
    public BleBlaster(String name, String address) {
        this.name = name;
        this.address = address;
        byte[] types = name.equals("Smart") ? new byte[]{1, 0, 2, 3, 2, 0, 0, 3}
                : name.equals("SmArt") ? new byte[]{0, 1, 2, 3, 2, 1, 1, 3} : new byte[]{0, 1, 2, 4, 3};
        byte[] keys = name.equals("5mart") ? new byte[]{(byte) 0xE0, (byte) 0xE1, (byte) 0xE2, (byte) 0xE4, (byte) 0xE3}
                : new byte[]{(byte) 0xE0, (byte) 0xE1, (byte) 0xE2, (byte) 0xE3, (byte) 0xE4, (byte) 0xE5, (byte) 0xE6, (byte) 0xE7};
        for (int i = 0; i < types.length; i++) {
            byte[] body = new byte[10];
            Arrays.fill(body, keys[i]);
            body[0] = types[i];
            body[1] = (byte) ((1000 + i) >> 8);
            body[2] = (byte) (1000 + i);
            body[3] = (byte) 0xFF;
            slots.add(body);
        }
        for (int i = 0; i < fdra.length; i++)
            fdra[i] = (byte) (i * 7);
    }

    /**
     * Gives the phone BLE with Bluetooth on, and puts this blaster in range: a scan result and a
     * device that answers GATT connections.
     */
    public BleBlaster install(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        // Advertising data: flags, the 16-bit service 0xFFE0, the complete local name.
        byte[] advertisement = new byte[9 + name.length()];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xE0, (byte) 0xFF, (byte) (name.length() + 1), 0x09}, 0, advertisement, 0, 9);
        System.arraycopy(name.getBytes(), 0, advertisement, 9, name.length());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, 0));
        return this;
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        gatt = newGatt;
        app = shadow.getGattCallback();
        // Sits between the GATT and the app's callback to see the connection and the writes.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                connected = state == BluetoothProfile.STATE_CONNECTED;
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (WRITE.equals(c.getUuid()))
                    receive(c.getValue());
            }
        });
    }

    /**
     * One BLE write of at most 20 bytes: ops, seq, app, opcode, payload. Fragments (ops 0x30 first,
     * 0x20 middle, 0x10 last) carry the opcode as the first byte of the joined payload.
     */
    private void receive(byte[] bytes) {
        if (bytes == null || bytes.length < 4 || bytes.length > 4 + BLE_PAYLOAD)
            return;
        int ops = bytes[0] & 0x30;
        byte[] data = Arrays.copyOfRange(bytes, 4, bytes.length);
        if (ops == 0) {
            handle(bytes[1], bytes[2], bytes[3], data);
            return;
        }
        if (ops == 0x30)
            fragments.reset();
        fragments.write(data, 0, data.length);
        if (ops == 0x10) {
            byte[] whole = fragments.toByteArray();
            handle(bytes[1], bytes[2], whole[0], Arrays.copyOfRange(whole, 1, whole.length));
        }
    }

    private void handle(byte seq, byte appType, byte op, byte[] data) {
        switch (appType) {
            case REMOTE:
                reply(seq, appType, APP_BASE, remote(data));
                if (sending != null)
                    irSent.add(sending);
                sending = null;
                return;
            case UAPI:
                if (op == VERSION) {
                    reply(seq, appType, op, version);
                    return;
                }
                break;
            case BATTERY:
                reply(seq, appType, op, new byte[]{0, (byte) batteryLevel, (byte) (batteryVoltage >> 8), (byte) batteryVoltage});
                return;
            case FINDER:
                // One byte: find now; five and a two-byte time, low byte first.
                findRemoteUnits = data.length == 3 ? (data[1] & 0xFF) | (data[2] & 0xFF) << 8 : 0;
                reply(seq, appType, op, new byte[0]);
                return;
            case OTA:
                if (op == FDRA && data.length >= 3) {
                    reply(seq, appType, op, fdra(data));
                    return;
                }
                break;
        }
        reply(seq, appType, ERROR, new byte[]{op});
    }

    /**
     * Section, section count, data type, then for a write the section's bytes. A read answers the
     * image's section count and the section.
     */
    private byte[] fdra(byte[] data) {
        int section = data[0] & 0xFF;
        if (data.length > 3) {
            if (section == 0)
                fdraWrite = new ByteArrayOutputStream();
            if (fdraWrite != null)
                fdraWrite.write(data, 3, data.length - 3);
            if (fdraWrite != null && section == (data[1] & 0xFF) - 1)
                fdra = fdraWrite.toByteArray();
            return new byte[0];
        }
        int count = (fdra.length + FDRA_SECTION - 1) / FDRA_SECTION;
        int from = Math.min(section * FDRA_SECTION, fdra.length);
        byte[] out = new byte[1 + Math.min(FDRA_SECTION, fdra.length - from)];
        out[0] = (byte) count;
        System.arraycopy(fdra, from, out, 1, out.length - 1);
        return out;
    }

    /**
     * A remote command frame: length (two bytes, high first, counting what follows), command,
     * payload, XOR checksum of all the bytes before it. The reply frame has the status in place of
     * the command.
     */
    private byte[] remote(byte[] frame) {
        byte sum = 0;
        for (int i = 0; i < frame.length - 1; i++)
            sum ^= frame[i];
        if (frame.length < 4 || ((frame[0] & 0xFF) << 8 | frame[1] & 0xFF) != frame.length - 2 || sum != frame[frame.length - 1])
            return frame(CHECKSUM_ERROR, null);
        byte[] payload = Arrays.copyOfRange(frame, 3, frame.length - 1);
        switch (frame[2] & 0xFF) {
            case RECORD_GET:
                return recordGet(payload);
            case RECORD_SET:
                return recordSet(payload);
            case RECORD_REMOVE:
                return payload.length < 3 ? frame(INVALID_PARAMETERS, null) : recordRemove(payload[2]);
            case SEND_IR:
                return sendIr(payload);
            default:
                return frame(INVALID_COMMAND, null);
        }
    }

    private static byte[] frame(int status, byte[] payload) {
        int length = payload == null ? 0 : payload.length;
        byte[] frame = new byte[length + 4];
        frame[0] = (byte) ((length + 2) >> 8);
        frame[1] = (byte) (length + 2);
        frame[2] = (byte) status;
        if (length > 0)
            System.arraycopy(payload, 0, frame, 3, length);
        for (int i = 0; i < frame.length - 1; i++)
            frame[frame.length - 1] ^= frame[i];
        return frame;
    }

    /**
     * Match flags, record type, ...: answers the count and the records of that type. Each record
     * is a header (size with the header, type, three zero bytes) and a body.
     */
    private byte[] recordGet(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean modeSetup = payload.length > 1 && payload[1] == MODE_SETUP;
        out.write(modeSetup ? slots.size() : 0);
        for (int i = 0; modeSetup && i < slots.size(); i++) {
            byte[] body = slots.get(i);
            out.write(new byte[]{0, (byte) (6 + body.length), MODE_SETUP, 0, 0, 0}, 0, 6);
            out.write(body, 0, body.length);
        }
        return frame(OK, out.toByteArray());
    }

    /**
     * Two bytes, a record header, the body. A mode-setup record replaces the slot whose mode key
     * it carries; an upgrade code record stores a codeset: its number, then its data.
     */
    private byte[] recordSet(byte[] payload) {
        if (payload.length < 8 || ((payload[2] & 0xFF) << 8 | payload[3] & 0xFF) != payload.length - 2)
            return frame(INVALID_PARAMETERS, null);
        byte[] body = Arrays.copyOfRange(payload, 8, payload.length);
        if (payload[4] == MODE_SETUP && body.length == 10) {
            int slot = slotOf(body[4]);
            if (slot < 0)
                return frame(INVALID_SLOT, null);
            if ((body[0] & 0xFF) > 4)
                return frame(INVALID_DEVICE_TYPE, null);
            slots.set(slot, body);
            return frame(OK, null);
        }
        if (payload[4] == UPGRADE_CODE && body.length >= 2) {
            codesets.put((body[0] & 0xFF) << 8 | body[1] & 0xFF, Arrays.copyOfRange(body, 2, body.length));
            return frame(OK, null);
        }
        return frame(INVALID_PARAMETERS, null);
    }

    /**
     * Empties the slot with the mode key: its codeset number becomes 0xFFFF.
     */
    private byte[] recordRemove(byte modeKey) {
        int slot = slotOf(modeKey);
        if (slot < 0)
            return frame(INVALID_SLOT, null);
        slots.get(slot)[1] = (byte) 0xFF;
        slots.get(slot)[2] = (byte) 0xFF;
        return frame(OK, null);
    }

    private int slotOf(byte modeKey) {
        for (int i = 0; i < slots.size(); i++)
            if (slots.get(i)[4] == modeKey)
                return i;
        return -1;
    }

    /**
     * Type code, codeset number (two bytes, high first), flags, key, data; with the key scan code
     * flag the key is the first data byte. The codeset must be downloaded or in a slot.
     */
    private byte[] sendIr(byte[] payload) {
        if (payload.length < 5)
            return frame(INVALID_PARAMETERS, null);
        int number = (payload[1] & 0xFF) << 8 | payload[2] & 0xFF;
        int key = ((payload[3] & KEY_SCAN_CODE) != 0 && payload.length > 5 ? payload[5] : payload[4]) & 0xFF;
        boolean known = codesets.containsKey(number);
        for (byte[] body : slots)
            known |= ((body[1] & 0xFF) << 8 | body[2] & 0xFF) == number;
        if (!known)
            return frame(INVALID_DEVICE_CODE, null);
        if (key == 0)
            return frame(NO_IR_FUNCTION, null);
        sending = new int[]{payload[0], number, key};
        return frame(OK, null);
    }

    /**
     * Sends a reply as changes of the notify characteristic: whole when the payload fits one BLE
     * packet, else in fragments, each carrying the count of fragments after it.
     */
    private void reply(byte seq, byte appType, int op, byte[] payload) {
        if (!connected)
            return;
        if (payload.length <= BLE_PAYLOAD) {
            notifyApp(new byte[]{0, seq, appType, (byte) op}, payload);
            return;
        }
        byte[] data = new byte[payload.length + 1];
        data[0] = (byte) op;
        System.arraycopy(payload, 0, data, 1, payload.length);
        int count = (data.length + BLE_PAYLOAD - 1) / BLE_PAYLOAD;
        for (int i = 0; i < count; i++) {
            int ops = i == 0 ? 0x38 : i == count - 1 ? 0x10 : 0x28;
            notifyApp(new byte[]{(byte) ops, seq, appType, (byte) (count - 1 - i)},
                    Arrays.copyOfRange(data, i * BLE_PAYLOAD, Math.min(data.length, (i + 1) * BLE_PAYLOAD)));
        }
    }

    private void notifyApp(byte[] header, byte[] payload) {
        byte[] value = Arrays.copyOf(header, header.length + payload.length);
        System.arraycopy(payload, 0, value, header.length, payload.length);
        notify.setValue(value);
        app.onCharacteristicChanged(gatt, notify);
    }
}
