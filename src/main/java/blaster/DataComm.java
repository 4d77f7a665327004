package blaster;

public interface DataComm {

	/**
	 * Get address associated with this blaster interface.
	 * 
	 * @return address associated with this blaster interface.
	 */
	String getAddress();
	
	/**
	 * Set the listener for data availability
	 */
	public void setDataAvailableListener(DataAvailableListener listener);
	
	/**
	 * Close the connection.
	 * 
	 * @param isForce whether the connection is to be closed.
	 */
	void closeConnection(boolean isForce);
	
	/**
	 * Indicate if the blaster is connected.
	 * 
	 * @return true if the blaster is connected.
	 */
	boolean isConnected();

	/**
	 * Send bytes to blaster radio
	 * 
	 * @param sendData
	 *            - an array of bytes to send to blaster radio
	 * @return true, if data was sent successfully.
	 */
	boolean send(byte[] sendData);
		
	/**
	 * Receive bytes from the blaster.
	 * 
	 * @return data received.
	 */
	byte[] receive();
	
	/**
	 * Flush the data comm object
	 */
	void flush();
	
	/**
	 * BleDataComm implements this as closeConnection(true) and catches any exception that call
	 * throws.
	 */
	void disconnect();
	
	/**
	 * Reset the Data Comm object
	 */
	public void reset();
}
