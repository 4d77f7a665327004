/*
 * Callbacks for the start and stop of discovery, and for each device found, updated or removed,
 * each passed along with a device array.
 */
package com.elvora.devicediscovery;

public interface DeviceDiscoveryEventListener {
	
	void discoveryStarted();
	
	void discoveryStopped();
	
	void deviceFound(UPnPDevice device, UPnPDevice[] devices);
	
	void deviceUpdated(UPnPDevice device, UPnPDevice[] devices);
	
	void deviceRemoved(UPnPDevice device, UPnPDevice[] devices);
}
