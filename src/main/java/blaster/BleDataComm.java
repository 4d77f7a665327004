/*
 * Adapts one BLE peripheral to the DataComm interface. The constructor registers this object as
 * the peripheral's data listener, so each changed characteristic arrives through onDataAvailable
 * and onCharacteristicChanged. That method appends the value to a queue and then notifies the
 * listener set by setDataAvailableListener. receive hands queued values back oldest first, and
 * send tries a GATT reconnect before writing when services are not ready. closeConnection(true)
 * unsubscribes, detaches this listener, empties the queue, then disconnects and closes the GATT.
 */
package blaster;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.elvora.driver.BLEPeripheral;
import com.elvora.utils.Logger;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class BleDataComm implements DataComm, DataAvailableListener  {

	private BLEPeripheral peripheral = null;
	int version = 1;
	
	private String _address = "";
	/**
	 * Received values, oldest at index 0; the list itself is the lock for every access, so it must
	 * stay the same object after construction.
	 */
	private ArrayList<byte[]> _incoming = null;

	/**
	 * Notified after each value is queued; while null, values just wait in the queue until receive
	 * is called.
	 */
	private DataAvailableListener dataListener = null;

	/**
	 * Writes each byte as two lowercase hex digits plus a space, so {0x0A, (byte) 0xFF} gives "0a
	 * ff "; used to build log text here and in SmartControl5Blaster.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x ", b));
		return sb.toString();
	}
	
	/**
	 * Create a BleDataComm data communication adapter
	 * 
	 * @param blPeripheral the peripheral to communicate with
	 */
	public BleDataComm(BLEPeripheral blPeripheral) {
		if (blPeripheral == null) {
			throw new InvalidParameterException("Invalid BLEPeripheral.");
		}
		this._address = blPeripheral.getDeviceAddress();
		Logger.singleton().debug("BLEDataComm: " + _address);
		peripheral = blPeripheral;
		_incoming = new ArrayList<byte[]>();
		// From here on, notifications feed the queue even before any outer listener is set;
		// teardown removes this registration again.
		peripheral.setDataListener(this);
	}
	
	private void subscribeToServices(boolean enable) {
		Logger.singleton().debug("BLEDATACOM._subscribe_to_services: ");
		if (peripheral != null) {
			peripheral.subscribeToServices(enable);
		}
	}
	
	/**
	 * Errors while unsubscribing or detaching are logged and swallowed, so the queue is still
	 * cleared afterwards.
	 */
	private void teardown() {
		Logger.singleton().debug("disconnet process...");
		try {
			
			this.subscribeToServices(false);
			if(this.peripheral != null) {
				this.peripheral.removeDataListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.singleton().error("disconnet process: " + e.toString());
		}

		clearIncoming();
	}

	@Override
	public String getAddress() {
		return this._address;
	}

    @Override
    public void disconnect() {
        try {
            // Always takes the forced close path; any exception is printed and not rethrown.
            this.closeConnection(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Turns each notification into one queue entry. A null characteristic is ignored; if getValue
	 * returns null the hex formatting throws, so nothing is queued or signalled and the error is
	 * only logged.
	 */
	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		Logger.singleton().debug("updateCharacteristic:");
		if (characteristic == null)
		{
			return;
		}
		try {
			byte[] value = characteristic.getValue();
			Logger.singleton().devDebug("BLE RECV: " + toHexString(value));
			synchronized (_incoming) {
				_incoming.add(value);
				Logger.singleton().devDebug("incoming: " + _incoming.size());
			}
			if (dataListener != null) {
				// Runs after the lock is released and passes this adapter, not the characteristic,
				// so the listener pulls the data with receive.
				dataListener.onDataAvailable(this);
			}
		}
		catch (Exception e) {
			Logger.singleton().error(e.toString());
		}
	}
	/**
     * Set the listener for data availability
     */
	@Override
	public void setDataAvailableListener(DataAvailableListener listener) {
		Logger.singleton().debug("BLEDataComm: setDataAvailableListener...");
		dataListener = listener;
	}

	/**
	 * Handle data available event for data comm objects
	 * 
	 * @param source the changed characteristic
	 */
	@Override
	public void onDataAvailable(Object source) {
		// The peripheral reports the changed characteristic as the source; any other source type
		// throws ClassCastException here, outside the try block of onCharacteristicChanged.
		onCharacteristicChanged((BluetoothGattCharacteristic) source);
	}

	/**
	 * Set the address of the blaster to send and receive data to and from.
	 * 
	 * @param address
	 */
	public void setAddress(String address) {		
		// The address is not stored. When it matches the peripheral's address ignoring case, e.g.
		// "aa:bb" against "AA:BB", services are subscribed; otherwise they are unsubscribed.
		if(peripheral != null) {
			if (peripheral.getDeviceAddress().compareToIgnoreCase(address) == 0 ) {
			subscribeToServices(true);
			Logger.singleton().debug("setAddress: "+ address + " = " + peripheral.getDeviceAddress());
			}else {
				Logger.singleton().debug("Wrong blaster " + address + " != " + peripheral.getDeviceAddress());
				subscribeToServices(false);
			}
		}
	}

	@Override
	public void closeConnection(boolean isForce) {
		try {
			// With isForce false nothing happens.
			if (isForce) {
				teardown();
				if (peripheral != null && isForce) {
					BluetoothGatt gatt = peripheral.getGatt();
					if (gatt != null) {
						Logger.singleton().debug("Disconnect BG!!!");
						// disconnect from peer
						gatt.disconnect();
						// close peer
						gatt.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.singleton().error(e.toString());
		}
	}

	@Override
	public boolean isConnected() {
		boolean result = false;
		try {
			if(peripheral != null && peripheral.areServicesReady()) {				
				result = true;
			}
			else {
				result =false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.singleton().error(e.toString());
		}
		return result;
	}

	@Override
	public boolean send(byte[] sendData) {
		boolean result = false;
		try {
			Logger.singleton().devDebug("BLE OUT: " + toHexString(sendData));		
			if (peripheral != null) {
				// BluetoothGatt.connect only starts a connection, so readiness is checked again
				// straight after; the write happens only if services are ready by then, otherwise
				// false is returned.
				if (!peripheral.areServicesReady()) {
					Logger.singleton().debug("--- Reconnect BLE");
					connect();
				}
				if (peripheral != null && peripheral.areServicesReady()) {
					result = peripheral.writeData(sendData);
				}else {
					Logger.singleton().debug("--- _peripheral is not ready");
				}
			}else {
				Logger.singleton().debug("_peripheral is null");
			}
		}catch (Exception e) {
			Logger.singleton().error(e.toString());
		}
		return result;
	}

	@Override
	public byte[] receive() {
		Logger.singleton().devDebug("readBytes(): ");
		byte[] result = null;
		try {
			synchronized (_incoming) {
				// Returns null when the queue is empty; otherwise removes and returns the oldest
				// value.
				if (_incoming.size() > 0) {
					byte[] value;
					// take the oldest set of data received
					value = _incoming.get(0);
					_incoming.remove(0);
					Logger.singleton().devDebug("readBytes: " + toHexString(value));
					result = value;
				}
			}
		}
		catch (Exception e) {
			Logger.singleton().error("readBytes: " + e.toString());
		}
		return result;
	}

	/**
	 * Does nothing; queued data is dropped only by clearIncoming, which teardown calls.
	 */
	@Override
	public void flush() {
	}

	/**
	 * Does nothing; the queue and the connection are left as they are.
	 */
	@Override
	public void reset() {
	}

	/**
	 * Returns true at once when the peripheral already reports a connection, otherwise the result
	 * of BluetoothGatt.connect, and false when there is no peripheral or GATT. Re-registers as the
	 * peripheral's data listener when no outer listener is set.
	 */
	public boolean connect() {
		boolean result = false;
		if (peripheral != null && peripheral.getGatt() != null) {
			Logger.singleton().debug("BLE----connect");
			if (dataListener == null) {
				Logger.singleton().debug("BLE----connect _dataAvailableListener is null!!!");
				this.peripheral.setDataListener(this);
			}
			else {
				Logger.singleton().debug("BLE----connect _dataAvailableListener is not null");
			}
			if (peripheral.isConnected()) {
				Logger.singleton().debug(peripheral.getGatt().toString() + " is already Connected!");
				return true;
			}
			else {
				Logger.singleton().debug("$$$$Connecting...." + peripheral.getGatt());
				result = peripheral.getGatt().connect();
				
			}
		}
		else {
			Logger.singleton().debug("BLE----BLP was null for connect");
		}
		return result;
	}
	
    public void clearIncoming() {
		try {
			synchronized (_incoming) {
				if(_incoming != null) {
					Logger.singleton().debug("Clear incoming data: " + _incoming.size());
					_incoming.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.singleton().error(e.toString());
		}
    }

}
