/*
 * Lists Bluetooth states, each storing its constructor value cast to a byte in status.
 */
package blaster;

/**
 * Enum to represent Bluetooth states.
 * 
 *
 */
public enum BluetoothState {
	Unknown(0x00), 
	Ready(0x01), 
	Off(0x02), 
	Reset(0x03), 
	Unsupported(0x04), 
	Unauthorized(0x05),
	Supported(0x06); 			

	private byte status;

	BluetoothState(int value) {
		status = (byte) value;
	}
}
