/*
 * Drives an IR blaster through a DataComm device: the constructor registers this object as the
 * device's data listener. Each callback reads the device into lastReply, clears the busy flag when
 * data came back, and wakes threads waiting on dataReady's monitor. Commands go out through
 * buildPacket and sendRequest, which here return null and false, so sendCommand, sendPacket,
 * sendAndCheck, clearCodes and listUpgradeCodes report failure unless a subclass supplies them.
 * Replies are judged by parseStatus, which maps the low nibble of a status byte to a Status and,
 * while lockMonitoring is on, reads its top bit as the lock state. readResponse polls the device
 * directly, and close drops the device, so attachDevice must be called again before further use.
 */
package blaster;

import com.elvora.driver.BlasterType;
import com.elvora.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Blaster implements DataAvailableListener {

    protected DataComm device;
    static private final byte[] signatureA = {0x40, 0x41, 0x42, 0x43};
    static private final byte[] signatureB = {0x4A, 0x53, 0x50, 0x56};
    static private final byte[] signatureC = {'M', 'i', 'n', 'i'};
    public static byte[] defaultPayload = {0};

    public byte[] commandBytes = {3, 100};
    protected byte[] payloadSignature = signatureC;

    /**
     * onDataAvailable notifies through the dataReady object's own monitor rather than through
     * lock, so a waiter must synchronize on dataReady and call wait; a thread blocked in await is
     * not woken by that notifyAll.
     */
    final Lock lock = new ReentrantLock();
    final Condition dataReady = lock.newCondition();
    /**
     * Cleared by readDeviceBytes whenever the device yields data, and otherwise changed only
     * through setBusy.
     */
    protected boolean busy = false;
    protected String lastMessage = "";
    protected byte lockStatusByte = 0;
    protected boolean verbose = false;
    protected byte retryCount = 0;
    protected Status lastStatus = Status.SUCCEEDED;
    protected BlasterType blasterType = BlasterType.QSMiniBlaster;
    protected int retries = 3;
    protected boolean enabled = true;
    /**
     * Stays Invalid until parseStatus runs with lockMonitoring on; after that it is only ever
     * Normal or Locked.
     */
    protected LockState lockState = LockState.Invalid;
    protected boolean lockMonitoring = false;
    /**
     * Overwritten on every data callback, with null when the device had nothing to return.
     */
    protected Byte[] lastReply = null;
    protected Logger logger = null;
    protected int errorCount = 0;
    protected boolean silent = false;
    protected boolean ready = false;
    protected boolean connected = false;
    protected long lastActivityTime = 0;

    public Blaster(DataComm device) {
        // The logger is assigned before the listener is registered, so a callback that fires right
        // after registration can already log its errors.
        logger = Logger.singleton();
        attachDevice(device);
    }


    // this method will be called when data is available from the device
    @Override
    public void onDataAvailable(Object caller) {
        // Exceptions from the read are printed, logged and swallowed, so a failed read does not
        // notify waiters and does not propagate to whoever invoked the callback.
        try {
            // read the data
            lastReply = readDeviceBytes();
            // signal any threads waiting for data
            synchronized (dataReady) {
                dataReady.notifyAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex);
        }
    }
    /**
     * Reset by clearPendingText; nothing in this class ever sets it to anything else.
     */
    protected String pendingText = "";

    public BlasterType getBlasterType() {
        return blasterType;
    }

    public DataComm getDevice() {
        return device;
    }

    public enum Status {

        UNKOWN_ERROR,
        SUCCEEDED,
        INVALID_DEVICE_CODE,
        INVALID_DEVICE_TYPE,
        INVALID_KEY_CODE,
        BAD_FDRA,
        OUT_OF_MEMORY,
        LEARNING_ERROR_TIMEOUT,
        INVALID_DATA_PACKET_FORMAT,
        DOWNLOAD_CODE_ALREADY_EXIST,
        LOW_VOLTAGE,
        INVALID_LEARNCODEID,
        NOVALIDCONNECTION,
        INCORRECTSEQNUMBER,
        INVALIDIMAGE,
        DECRYPTFAILED,
        INVALIDCOMMAND,
        IRLEARNINGREADY,
        UNDEFINEDERROR
    }

    public enum LockState {

        Invalid,
        Normal,
        Locked
    }

    public Status getLastStatus() {
        return lastStatus;
    }

    public Status parseStatus(List<Byte> payload) {
        Status result = Status.UNKOWN_ERROR;
        // The status sits in the second byte; a null reply or one shorter than two bytes yields
        // UNKOWN_ERROR without touching the lock state. For example, the reply [0x10, 0x83] parses
        // byte 0x83.
        if (payload != null && payload.size() >= 2) {
            result = parseStatus(payload.get(1));
        }
        return result;
    }

    protected Status parseStatus(byte status) {
        Status result = Status.UNKOWN_ERROR;
        // Only the low nibble selects the Status, and the values 11 to 15 stay UNKOWN_ERROR. For
        // example, 0x83 gives 3, INVALID_KEY_CODE, while its high bits are left for
        // updateLockState.
        switch (status & 0xF) {
            case 0:
                result = Status.SUCCEEDED;
                break;
            case 1:
                result = Status.INVALID_DEVICE_CODE;
                break;
            case 2:
                result = Status.INVALID_DEVICE_TYPE;
                break;
            case 3:
                result = Status.INVALID_KEY_CODE;
                break;
            case 4:
                result = Status.BAD_FDRA;
                break;
            case 5:
                result = Status.OUT_OF_MEMORY;
                break;
            case 6:
                result = Status.LEARNING_ERROR_TIMEOUT;
                break;
            case 7:
                result = Status.INVALID_DATA_PACKET_FORMAT;
                break;
            case 8:
                result = Status.DOWNLOAD_CODE_ALREADY_EXIST;
                break;
            case 9:
                result = Status.LOW_VOLTAGE;
                break;
            case 10:
                result = Status.INVALID_LEARNCODEID;
                break;
        }
        if (result != Status.SUCCEEDED)
            logger.devDebug(" Blaster return status: " + status);
        // The lock state is taken from the same raw byte even when the status is a failure.
        if (lockMonitoring) {
            updateLockState(status);
        }
        return result;
    }

    /**
     * The firmware version; "" when unknown. BlasterBase asks the blaster for it.
     */
    public String getVersion() {
        return "";
    }

    public String getDeviceName() {
        // The device name is the device's address, so this throws if no device is attached.
        return device.getAddress();
    }

    public List<Integer> listUpgradeCodes() {
        List<Integer> codeIds = new ArrayList<>();
        // Here buildPacket returns null and sendRequest returns false, so this call works only
        // where a subclass overrides them.
        byte[] packet = buildPacket((byte) 0x11, new ArrayList<byte[]>());
        List<Byte> replyBytes = new ArrayList<>();
        if (sendCommand(packet, 5500, replyBytes)) {
            try {
                List<Byte> responseBytes = new ArrayList<>();
                if (exchange(replyBytes, responseBytes)) {
                    if (responseBytes.size() > 0) {
                        // The reply is a count byte followed by count big-endian 16-bit code IDs;
                        // for example, [2, 0x01, 0x02, 0x00, 0x05] yields [258, 5]. A zero count,
                        // or a length other than 1 + 2 * count, leaves the list empty.
                        int count = responseBytes.get(0) & 0xFF;
                        if (count > 0 && (responseBytes.size() - 1) == (count * 2)) {
                            codeIds = new ArrayList<>(count);
                            for (int i = 1; i < responseBytes.size(); i += 2) {
                                int codeId = ((responseBytes.get(i) & 0xFF) << 8) | (responseBytes.get(i + 1) & 0xFF);
                                codeIds.add(codeId);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.error(ex.toString());
            }
        } else
            logger.info("ListAllUpgradeCodes failed... ");
        return codeIds;
    }

    public void clearPendingText() {
        pendingText = "";
    }

    protected void updateLockState(byte status) {
        // Only bit 7 decides: 0x83 gives Locked and 0x03 gives Normal. The logged nibble for 0x83
        // is 8, because the byte is sign-extended to an int before the mask with 0xF0.
        lockState = (((status & 0xF0) & 0x80) == 0x80) ? LockState.Locked : LockState.Normal;
        logger.devDebug("Blaster lock status: " + ((status & 0xF0) >> 4));
        logger.devDebug("Blaster lock status: " + lockState);
    }

    public void attachDevice(DataComm device) {
        // A null device is accepted and leaves no listener registered; nothing here unregisters
        // this listener from a previously attached device.
        this.device = device;
        if (this.device != null) {
            this.device.setDataAvailableListener(this);
        }
    }

    protected void setLastStatus(Status status) {
        lastStatus = status;
    }

    public enum ClearType {
        ClearAll,
        ClearLearnedCodes,
        ClearUpgradeAndLeanredCodes
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean clearCodes(ClearType clearType) {
        byte[] payload = null;
        // Each ClearType maps to a one-byte parameter, 1, 2 or 3, for command 0x09; a null
        // clearType throws NullPointerException from the switch.
        switch (clearType) {
            case ClearAll:
                payload = new byte[]{1};
                break;
            case ClearLearnedCodes:
                payload = new byte[]{2};
                break;
            case ClearUpgradeAndLeanredCodes:
                payload = new byte[]{3};
                break;
        }
        List<byte[]> params = new ArrayList<>();
        if (payload != null) {
            params.add(payload);
        }
        boolean result = sendPacket(buildPacket((byte) 0x09, params));
        try {
            // Pauses 10 ms after the send whatever its outcome; an interrupt is only printed and
            // the thread's interrupt flag is not set again.
            Thread.sleep(10);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    protected boolean exchange(List<Byte> output, List<Byte> input) {
        // Returning false here makes listUpgradeCodes return an empty list even after a send that
        // succeeded.
        return false;
    }

    protected byte[] buildPacket(byte command, List<byte[]> parameters) {
        return null;
    }

    protected byte[] toByteArray(List<Byte> data) {
        // Null input gives null rather than an empty array; a null element would throw when it is
        // unboxed.
        byte[] result = null;
        if (data != null) {
            result = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                result[i] = data.get(i);
            }
        }
        return result;
    }

    protected Byte[] readDeviceBytes() {
        Byte[] result = null;
        // Only a non-null read clears busy, so a read that finds nothing leaves a pending request
        // marked busy.
        byte[] data = device.receive();
        if (data != null) {
            result = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                result[i] = data[i];
            }
            if (isBusy())
                setBusy(false);
        }
        return result;
    }

    protected Byte[] boxBytes(byte[] data) {
        // Same boxing as readDeviceBytes, but it neither reads the device nor touches busy.
        Byte[] bytes = null;
        if (data != null) {
            bytes = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                bytes[i] = data[i];
            }
        }
        return bytes;
    }

    protected boolean sendPacket(byte[] packet) {
        return sendAndCheck(packet, new ArrayList<Byte>());
    }

    protected synchronized boolean sendRequest(byte[] command, byte expectedOpcode, int expectedOffset, boolean force, int timeout, List<Byte> readBytes) {
        return false;
    }

    public boolean sendCommand(byte[] packet, int timeout, List<Byte> readBytes) {
        // Every command passes 0x10 as expectedOpcode, 2 as expectedOffset and force true, with
        // the caller's timeout.
        return sendRequest(packet, (byte) 0x10, 2, true, timeout, readBytes);
    }

    protected boolean sendAndCheck(byte[] packet, List<Byte> readBytes) {
        // Success needs both a true send within 5500 ms and a SUCCEEDED status in byte 1 of the
        // reply. parseStatus runs only after a successful send, so the lock state changes only
        // then.
        boolean result = sendCommand(packet, 5500, readBytes);
        if (result == false || parseStatus(readBytes) != Status.SUCCEEDED)
            result = false;
        return result;
    }

    /**
     * If nothing is waiting, polls every 100 ms for up to 1500 ms. Stops early on disconnect and
     * returns null on timeout.
     */
    public byte[] readResponse() {
        byte[] response = device.receive();
        if (response == null) {
            // retry
            long start = System.currentTimeMillis();
            while ((System.currentTimeMillis() - start) < (1500)) {
                if (!device.isConnected()) {
                    break;
                }
                response = device.receive();
                if (response != null) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
        }

        return response;
    }

    public void close() {
        // Forces the connection closed before disconnecting and then drops the device;
        // getDeviceName and readResponse dereference device, so they need attachDevice first.
        closeConnection(true);
        if (device != null) {
            device.disconnect();
            device = null;
        }
        logger.debug("Blaster closed");
    }

    public void closeConnection(boolean forceClose) {
        if (device != null) {
            device.closeConnection(forceClose);
        }
    }

    public boolean isBusy() {
        return busy;
    }

	protected void setBusy(boolean state) {
        busy = state;
    }
    
    public boolean isReady() {
		// ready is never set in this class, so this returns false unless a subclass assigns it.
		return ready;
	}
}
