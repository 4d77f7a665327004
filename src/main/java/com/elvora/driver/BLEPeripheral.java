/*
 * Acts as the callback object for one GATT connection to a blaster. Connection and
 * service-discovery events update the connected, servicesReady and gatt fields and are forwarded
 * to the owning BLEManager. Once services are discovered, notifications are enabled on the ffe0
 * service's characteristics, and each characteristic change is passed to the registered
 * DataAvailableListener. writeData sends bytes to the ffe1 characteristic under a lock and waits
 * briefly for onCharacteristicWrite. A read of the 2a23 characteristic formats its eight-byte
 * value into macAddress.
 */
package com.elvora.driver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.elvora.control.BLEManager;
import com.elvora.utils.Logger;

import blaster.BleDataComm;
import blaster.DataAvailableListener;

import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BLEPeripheral extends BluetoothGattCallback {

    protected BLEManager manager;

    /**
     * Set only by the connect and service-discovery callbacks and not cleared on disconnect; it is
     * null until then, and getDeviceAddress, subscribeToServices and writeData each check for
     * null.
     */
    private BluetoothGatt gatt;

    private String macAddress = null;

    private boolean initialized = false;

    private boolean connected = false;

    /**
     * True only after onServicesDiscovered has subscribed; cleared on disconnect, on
     * disconnecting, or by a successful unsubscribe.
     */
    private boolean servicesReady = false;

    /**
     * Guards writeData; because tryLock is used, a second concurrent writer gets false at once
     * instead of waiting.
     */
    final Lock lock = new ReentrantLock();

    /**
     * Volatile because onCharacteristicWrite sets it on the callback's thread while writeData
     * polls it on the caller's thread.
     */
    private volatile boolean writeCompleted = false;

    private  DataAvailableListener dataListener = null;

    public BLEPeripheral(BLEManager bleManager) {
        this.gatt = null;
        this.initialized = false;
        this.connected = false;
        this.servicesReady = false;

        this.manager = bleManager;
    }

    public BluetoothGatt getGatt() {
        return this.gatt;
    }

    public String getDeviceAddress() {
        try {
            // The field is read once into a local so a callback replacing gatt cannot change it
            // between the null check and its use.
            BluetoothGatt currentGatt = this.gatt;
            if (currentGatt != null) {
                BluetoothDevice gattDevice = currentGatt.getDevice();
                if (gattDevice != null) {
                    return gattDevice.getAddress();
                }
            }
        }
        catch (Exception e) {
            Logger.singleton().error(e.toString());
        }
        return null;
    }

    /**
     * Removes the listener.
     */
    public void removeDataListener(DataAvailableListener dataAvailableListener) {
        Logger.singleton().debug("removeDataAvailableListener: ");

        // Clears whatever listener is set; the argument is not compared with it.
        this.dataListener = null;
    }

    /**
     * Subscribes to services
     */
    public void subscribeToServices(boolean enable) {
        Logger.singleton().debug("BLEDATACOM._subscribe_to_services: ");

        if (this.gatt != null) {
            Logger.singleton().debug("BLEDATACOM._subscribe_to_services: BluetoothGatt: " + this.gatt.toString());

            BluetoothGattService bluetoothGattService = this.gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
            if (bluetoothGattService != null) {

                BluetoothGattCharacteristic notifyCharact = bluetoothGattService.getCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"));
                if (notifyCharact != null) {
                    // Only a successful disable clears servicesReady; enabling leaves
                    // servicesReady to be set by onServicesDiscovered.
                    boolean gattStatus = this.gatt.setCharacteristicNotification(notifyCharact, enable);

                    Logger.singleton().debug("BLEDATACOM._subscribe_to_services: Notify - " + enable + " Properties: " + notifyCharact.getProperties());

                    if (gattStatus) {
                        if(!enable) {
                            this.servicesReady = false;
                        }
                    }
                }

                BluetoothGattCharacteristic writeCharact = bluetoothGattService.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                if (writeCharact != null) {
                    // The write characteristic gets the same enable flag, and the returned status
                    // is ignored.
                    this.gatt.setCharacteristicNotification(writeCharact, enable);
                    Logger.singleton().debug("BLEDATACOM._subscribe_to_services: WriteNoResponse - " + enable + " Properties: " + writeCharact.getProperties());
                }
            }
        }
    }

    /**
     * @return true if is connected.
     */
    public boolean isConnected() {
        return this.connected;
    }

    public boolean writeData(byte[] data)
    {
        boolean result = false;

        // Returns false without writing if another thread holds the lock, if gatt or data is null,
        // or if the characteristic is absent.
        if ((lock.tryLock()))
        {
            try
            {
                if ((this.gatt != null) && (data != null))
                {
                    UUID writeNoResponseUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

                    // If the service is absent, getService returns null and the chained call
                    // throws; the catch below turns that into false.
                    BluetoothGattCharacteristic characteristic = this.gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"))
                            .getCharacteristic(writeNoResponseUuid);
                    if (characteristic != null)
                    {

                        characteristic.setValue(data);

                        // Reset before the write is issued, so the wait below ends only on a
                        // completion flagged after this point.
                        this.writeCompleted = false;

                        boolean writeResult = this.gatt.writeCharacteristic(characteristic);

                        if(writeResult)
                        {
                            long startTime = System.currentTimeMillis();

                            // Wait up to 500 ms for the write callback
                            while(true)
                            {
                                if(!this.writeCompleted)
                                {
                                    // Thread.sleep(0) adds no fixed delay, so this loop polls
                                    // continuously until the flag is set or the deadline passes.
                                    Thread.sleep(0);
                                    long timeMS = System.currentTimeMillis() - startTime;
                                    if(timeMS > 500)
                                    {
                                        break;
                                    }
                                }
                                else
                                {
                                    break;
                                }
                            }

                            // True means the write was accepted for sending. It is returned even
                            // when no callback arrived in time: for example, a callback at 600 ms
                            // still yields true after the loop gives up at about 501 ms.
                            result = true;
                        }
                        else
                        {
                            Logger.singleton().error("writeCharacteristic returns false.");
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Logger.singleton().error(e.toString());
                result = false;
            }
            finally
            {
                lock.unlock();
            }
        }

        return result;
    }

    /**
     * The argument must be non-null because the log line calls toString on it; removeDataListener
     * is the way to clear the listener.
     */
    public void setDataListener(DataAvailableListener dataAvailableListener) {
        Logger.singleton().debug("setDataAvailableListener: " + dataAvailableListener.toString());

        this.dataListener = dataAvailableListener;
    }

    public boolean areServicesReady() {
        return this.servicesReady;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Copied to a local so a concurrent removeDataListener cannot null the field between the
        // check and the call.
        DataAvailableListener listener = this.dataListener;
        if(listener != null) {
            listener.onDataAvailable(characteristic);
        }
    }

    /**
     * Read Characteristics
     * @param gatt The Gatt controller
     * @param characteristic The characteristic of the request
     * @param status The status
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        String uuidStr = characteristic.getUuid().toString();

        // matches with this literal pattern works here as an exact comparison of the UUID string.
        if (uuidStr.matches("00002a23-0000-1000-8000-00805f9b34fb")) {
            Logger.singleton().debug("----------get DeviceInfo");

            byte[] systemID = characteristic.getValue();

            Logger.singleton().debug("==========Systemid: " + BleDataComm.toHexString(systemID));

            // Only an eight-byte value is converted. Bytes at indexes 7, 6, 5, 2, 1 and 0, in that
            // order, form the six colon-separated hex pairs, skipping indexes 3 and 4; for
            // example, bytes 01 to 08 give 08:07:06:03:02:01.
            if (systemID.length == 8) {
                this.macAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                        systemID[7], systemID[6], systemID[5], systemID[2], systemID[1], systemID[0]);

                Logger.singleton().debug("========== MAC Address: " + this.macAddress);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Set regardless of status, so a failed write also ends writeData's wait.
        this.writeCompleted = true;
    }

    /**
     * @param gatt The Gatt controller
     * @param status The status
     * @param newState The new state
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Logger.singleton().debug("onConnectionStateChange: " + newState);

        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                Logger.singleton().debug("Connected: " + gatt.toString() + " status = "+status);
                this.connected = true;
                // gatt is stored before the manager is told, so the manager's handler can already
                // read it through getGatt.
                this.gatt = gatt;
                this.manager.onDeviceConnected(gatt);
                break;

            case BluetoothProfile.STATE_CONNECTING:
                Logger.singleton().debug("Connecting: " + status);
                break;

            case BluetoothProfile.STATE_DISCONNECTED:
                Logger.singleton().debug("Disconnected: " + status);
                // The manager is notified while connected and servicesReady still hold their old
                // values; both are cleared only afterwards.
                this.manager.onDeviceDisconnected(gatt);
                this.connected = false;
                this.servicesReady = false;
                break;

            case BluetoothProfile.STATE_DISCONNECTING:
                this.connected = false;
                this.servicesReady = false;
                Logger.singleton().debug("Disconnecting: " + status);
                break;
        }
    }

    /**
     * onServicesDiscovered
     * @param gatt The Gatt controller
     * @param status The status
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // status is not checked, so subscription runs and servicesReady becomes true even when
        // discovery reports a failure. The manager is notified before the subscription is made.
        super.onServicesDiscovered(gatt, status);
        Logger.singleton().debug("onServicesDiscovered: " + status + this.toString());
        this.gatt = gatt;
        this.manager.onServiceDiscovered(gatt, status);
        this.subscribeToServices(true);
        this.servicesReady = true;
    }

}
