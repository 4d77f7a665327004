package blaster;

/**
 * BleDataComm passes itself as the source when notifying its listener.
 */
public interface DataAvailableListener {
	/**
	 * This is a data available listener called when data is available
	 * @param source from data available
	 */
	
	void onDataAvailable(Object source);
}
