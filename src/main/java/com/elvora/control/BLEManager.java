/*
 * Discovers and connects to Bluetooth LE devices through one process-wide instance created by
 * instance(Context). The constructor probes for the LE feature, the Bluetooth manager and the
 * adapter to set the state, and on API 21 and later it prepares two service UUID scan filters with
 * low-latency settings. scan() asks the user to enable Bluetooth when the adapter is off.
 * Otherwise startScanning tears down existing connections and clears the sighting list, then runs
 * either a threaded LeScanner scan or the legacy startLeScan, and both routes feed onLeScan, which
 * counts sightings of devices with accepted names. activateBlasterByAddress connects to one
 * address and blocks until that peripheral's services are ready, and the GATT event methods
 * forward connection status to a single registered callback.
 */
package com.elvora.control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.elvora.driver.BLEPeripheral;
import com.elvora.utils.Logger;

import blaster.BluetoothState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * The instance itself is the legacy LeScanCallback, passed to startLeScan and stopLeScan on
 * devices below API 21.
 */
public class BLEManager implements BluetoothAdapter.LeScanCallback {
	// Singleton
	private static BLEManager singleton = null;

	/**
	 * Pairs a device with how often a scan reported it. The entry created on the first report
	 * starts at 1, and getDiscoveredDevices orders entries by this count.
	 */
	private class DiscoveredDevice {
		public BluetoothDevice device;
		public int sightings = 1;
		public DiscoveredDevice(BluetoothDevice device) {
			this.device = device;
		}
	}
	
	protected final int scanTimeout = 3000;
	/**
	 * Set true only after a scan start succeeds, and cleared by stopBleScan or the legacy stop
	 * branch. startScanning refuses to start while it is true, and reset stops a scan only when it
	 * is true.
	 */
	protected boolean scanning = false;

	protected Context context = null;
	protected BluetoothManager bluetoothManager = null;
	protected BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Holds the GATT client from the latest connectGatt, or the gatt adopted by
	 * onServiceDiscovered. onDeviceDisconnected compares against it by reference.
	 */
	protected BluetoothGatt connectedGatt = null;
	protected BLEPeripheral activePeripheral = null;
	protected List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
	protected ScanSettings scanSettings = null;
	/**
	 * Created only on API 21 and later, so it stays null on older devices or when the context is
	 * null.
	 */
	private BTScanCallback scanCallback = null;
	/**
	 * Non-null from startScanThread until the runnable's finally block runs. While it is non-null,
	 * a second thread is not started.
	 */
	protected Thread scanThread = null;
	private IBLEDeviceConnectionCallback connectionCallback = null;
	/**
	 * The constructor replaces this with Unknown at once. It becomes Ready only when an adapter is
	 * obtained, and it stays Unknown if the manager or adapter is null or an exception is thrown.
	 */
	private BluetoothState state = BluetoothState.Unsupported;
	/**
	 * Keyed by device address. Entries are added only when activation reaches services-ready, and
	 * disconnectAll empties the table.
	 */
	public Hashtable<String,BLEPeripheral> peripherals = new Hashtable<String,BLEPeripheral>();
	/**
	 * An empty string means no target. It is set to the address only after a reconnect call or a
	 * successful activation.
	 */
	private String targetAddress = "";
	private Logger logger = null;

	// Keep a list of devices we've seen.
	List<DiscoveredDevice> discoveredDevices = new ArrayList<DiscoveredDevice>();
	
	/**
	 * With a null context it returns right after setting Unknown, so no scan filters, settings or
	 * scan callback are built.
	 */
	protected BLEManager(Context context) {
		
		this.context = context;
		this.state = BluetoothState.Unknown;
		logger = Logger.singleton();
		
		if (context == null) return;
		
		// Make sure we have access to a Bluetooth Manager.
		try {
			PackageManager pm = context.getPackageManager();
			// Devices without the LE system feature are marked Unsupported, and construction stops
			// before any filters are built.
			if (pm == null || !pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				// Device does not support Bluetooth LE
				logger.debug("BLEManager() -- BLE feature not supported.");
				this.state = BluetoothState.Unsupported;
				return;
			}else {
				logger.debug("BLEManager() -- BLE feature is supported!");
			}
		
			this.bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (this.bluetoothManager != null) {
				logger.debug("BLEManager() -- BLE manager is supported.");
				this.bluetoothAdapter = this.bluetoothManager.getAdapter();
				if (this.bluetoothAdapter != null) {
					logger.debug("BLEManager() -- _adapter is supported.");
					this.state = BluetoothState.Ready;
				}else {
					logger.debug("BLEManager() -- _adapter is null.");
				}
				
			}else {
				logger.debug("BLEManager() -- BLE _manager is null .");
			}
			
		}catch(Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		
		// The scanner reports a result when it matches any one filter in the list, so a device
		// advertising either service UUID passes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			scanCallback = new BTScanCallback();
			ScanFilter filter = new ScanFilter.Builder()
				.setServiceUuid(new ParcelUuid(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")))
				.build();
			scanFilters.add(filter);
			filter = new ScanFilter.Builder()
				.setServiceUuid(new ParcelUuid(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")))
				.build();
			scanFilters.add(filter);

			ScanSettings.Builder builder = new ScanSettings.Builder();
			builder.setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY);
			scanSettings = builder.build();
			logger.debug("SDK API = " + Build.VERSION.SDK_INT);
		} 
		logger.debug("BLEManager() -- BLE feature supported.  State: " + this.state.toString());
	}
	
	/**
	 * reset runs before the list is cleared, so starting a scan stops any running scan,
	 * disconnects every stored peripheral and drops the active one. On API 21 and later, scanning
	 * turns true later on the scan thread. A repeat call before then gets past the scanning check,
	 * but startScanThread returns because scanThread is still set.
	 */
	private void startScanning() {
		try {
			logger.debug("BLEManager: Starting a scan for devices.");
			
				// Already scanning...
			if (this.scanning) {
				logger.debug("BLEManager: A scan for devices already started!");
				return;
			}
			
			this.reset();
			
			// Clear the list of discovered devices.
			if (this.discoveredDevices != null)
				this.discoveredDevices.clear();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)//Android 5.0
				{
					this.startScanThread();
				} else
				{
					// The scanning flag is set only when the legacy start reports success.
					if(this.bluetoothAdapter.startLeScan(this) == true)
					{
						logger.debug("StartLeScan() success!");
						this.scanning = true;
					}
				}
		}catch(Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
	}
	
	/**
	 * The address is empty when gatt is null. Exceptions thrown by the callback are logged and not
	 * propagated to the GATT event that triggered this.
	 */
	private void notifyConnectionStatus(int status, BluetoothGatt gatt) {
		
		if (this.connectionCallback != null) {
			try {
				String address = "";
				if (gatt != null) {
					address = gatt.getDevice().getAddress();
				}
				this.connectionCallback.connectionStatusChanged(status, address);
			}catch(Exception e) {
				e.printStackTrace();
				logger.error(e.toString());
			}
		}
	}
	
	/**
	 * Matches are exact and case-sensitive, so "smart" or "Smart " return false, and null returns
	 * false.
	 */
	public static boolean areWeInterestedInThisDevice(String name) {
		return name != null && (name.equals("Smart") || name.equals("5mart") || name.equals("SmArt"));
	}
	
	/**
	 * Returns null until instance(Context) has run, and again after close().
	 */
	public static BLEManager instance() {
		return singleton;
	}
	
	/// <summary>
	/// Returns the singleton, creating it if it has not been created yet.
	/// </summary>
	/// <returns>The instance.</returns>
	/// <param name="context">Android context.</param>
	public static BLEManager instance(Context context) {
		// Only the context from the first call is kept, and later contexts are ignored while the
		// singleton exists.
		if (singleton == null)
			singleton = new BLEManager(context);
		
		return singleton;
	}	
	
	public BluetoothState State() {
		return this.state;
	}
	
	/**
	 * Searches linearly using BluetoothDevice.equals. On a match it increments that entry and
	 * returns true, for example a third report gives 3. False tells onLeScan to add a new entry.
	 */
	protected boolean recordSighting(BluetoothDevice device) {
		
		if (discoveredDevices != null && discoveredDevices.size() > 0) {
			BluetoothDevice discoveredDevice = null;
			for (DiscoveredDevice discoveredItem : discoveredDevices) {
				discoveredDevice = discoveredItem.device;
				if (device.equals(discoveredDevice)) {
					discoveredItem.sightings++;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reuses the active peripheral when its address matches and it has a GATT, returning that
	 * GATT's connect() result at once without waiting for services. Otherwise it closes any
	 * previous GATT, opens a new connection with a fresh BLEPeripheral as the GATT callback, and
	 * blocks the caller for up to 30 seconds until services are ready. True from the
	 * new-connection route means the services became ready within the limit.
	 */
	public boolean activateBlasterByAddress(String address) {
		
		this.targetAddress = "";
		BluetoothGatt previousGatt = null;
		if(this.activePeripheral != null && address != null)
		{
			logger.debug("activateBlasterByAddress: _gattCallback = " + this.activePeripheral.toString());
			if(activePeripheral.getDeviceAddress() != null)
			{
				// compareTo returning 0 means the two address strings are equal.
				if(activePeripheral.getDeviceAddress().compareTo(address) == 0)
				{
					this.connectedGatt = this.activePeripheral.getGatt();
					if(this.connectedGatt != null)
					{
						logger.debug("activateBlasterByAddress: connected = " + this.connectedGatt.toString());
						this.targetAddress = address;
						return this.connectedGatt.connect();
					} else
					{
						this.activePeripheral = null;
						this.targetAddress = "";
					}
				} else
				{
					logger.debug("activateBlasterByAddress: " + address + " != " + this.activePeripheral.getDeviceAddress());
					// When the previous peripheral has no GATT, nothing is closed here, and the
					// assignment further down replaces it as the active peripheral.
					previousGatt = this.activePeripheral.getGatt();
					if(previousGatt != null)
					{
						logger.debug("activateBlasterByAddress: connectedDevice = " + previousGatt.toString());
						previousGatt.disconnect();

						Logger.singleton().debug("activateBlasterByAddress: close BG");
						previousGatt.close();
						
						logger.debug("Closed: " + this.activePeripheral.getDeviceAddress());
						
						this.activePeripheral = null;
						this.targetAddress = "";
					}
				}
			}
		}
		
		logger.debug("activateBlasterByAddress: " + address);
		if (this.bluetoothAdapter == null) {
			return false;
		}
		
		if (address == null || address.isEmpty()) {
			return false;
		}
		// getRemoteDevice throws IllegalArgumentException for a malformed address.
		BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
		// No scan is started for the address; scan() is called and false is returned, so the
		// caller must retry after discovery.
		if (device == null) {
			logger.debug("activateBlasterByAddress: " + address + " not found in the discovered portal list.  Scan now!");
			this.scan();
			return false;
		}
		
		logger.debug("activateBlasterByAddress: " + device.toString());
		// connectGatt accepts this peripheral as its GattCallback, so connection and service
		// events for the device are delivered to it. autoConnect is false for a direct connection.
		this.activePeripheral = new BLEPeripheral(this);
		this.connectedGatt = device.connectGatt(this.context, false, activePeripheral);
		
		if(this.connectedGatt == null)
			return false;
		
		logger.debug("activateBlasterByAddress: " + this.connectedGatt.toString());

		boolean connected = this.connectedGatt.connect();
		if (connected) {
			// Wait for services to get setup so we can write messages.
			logger.debug("activateBlasterByAddress: " + this.activePeripheral.toString());
			long time = System.currentTimeMillis();
			
			// Polls every 10 ms, about 3000 checks over 30000 ms. An interrupt is only printed and
			// the loop keeps waiting.
			while ((System.currentTimeMillis() - time) < 30000 && !this.activePeripheral.areServicesReady()) {
				try
				{
					 Thread.sleep(10);
				}catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}//end of while

			if (this.activePeripheral.areServicesReady()) {
				
				// An existing entry for the address is kept rather than replaced by the new
				// peripheral.
				if (this.peripherals != null && this.peripherals.containsKey(address) == false) {
					this.peripherals.put(address, this.activePeripheral);
				}
				
				this.targetAddress = address;
				
				logger.debug("activateBlasterByAddress: Ready = " + this.activePeripheral.areServicesReady());
				return true;
			}
			logger.debug("activateBlasterByAddress: Ready = " + this.activePeripheral.areServicesReady());
		}
		logger.debug("activateBlasterByAddress: connected = false !");
		return false;
	}
	
	/**
	 * Uses the default adapter's LeScanner, which is null while Bluetooth is off. The resulting
	 * exception is logged and scanning stays false. The finally block clears scanThread on success
	 * and failure alike, so a later start can create a new thread.
	 */
	private Runnable scanRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
				logger.debug("Start BLE scanning");
				scanner.startScan(scanFilters, scanSettings, scanCallback);
			
				scanning = true;
			}catch(Exception e) {
				logger.error(e.toString());
			} finally {	
				scanThread = null;
			}
		}
	};
	
	protected void startScanThread() {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		if (this.scanThread != null) {
			return;
		}

		this.scanThread = new Thread(scanRunnable);
		this.scanThread.start();
	}
	
	/**
	 * The same scanCallback instance given to startScan must be passed so the scanner can identify
	 * the scan. scanning is cleared only when no exception occurs.
	 */
	protected void stopBleScan() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		try {
			BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
			logger.debug("Stop BLE scanning");
			scanner.stopScan(scanCallback);
			this.scanning = false;
		}catch(Exception e) {
			logger.error(e.toString());
		}
	}
	
	/// <summary>
	/// Destroys the singleton instance and resets scanning and connections.
	/// </summary>
	public void close() {
		// The static reference is cleared before reset runs, so the next instance(Context) builds
		// a new manager. Callers still holding this object can keep using it.
		singleton = null;
		// Clean up any connections notifications that may be active.
		this.reset();
	}
	
	/**
	 * Connected peripherals are unsubscribed, disconnected and closed. The others only have an
	 * existing GATT closed. The table is then cleared, but activePeripheral is left for reset to
	 * release. A failure on one GATT is logged and the loop continues.
	 */
	public void disconnectAll() {
		try {
		
			targetAddress = "";
			
			if(peripherals != null && peripherals.size() > 0) {
				
				for(BLEPeripheral peripheral:peripherals.values()) {
					if(peripheral == null) {
						continue;
					}//end of if(peripheral == null)
					
					if(peripheral.isConnected() == true)
					{
						// Unsubscribes before disconnecting. Peripherals that are not connected
						// only have their GATT closed, before the clear below removes them.
						peripheral.subscribeToServices(false);
						
						BluetoothGatt gatt = peripheral.getGatt();
						if(gatt != null)
						{
							try {
								gatt.disconnect();
								Logger.singleton().debug("disconnectall: close BG!!!");
								gatt.close();
							}catch(Exception e) {
								logger.error(e.toString());
							}
						}
					}//end of if(peripheral.isConnected())
					else if(peripheral.getGatt() != null)
					{
						peripheral.getGatt().close();
					}
				}//end of for(BLEPeripheral peripheral:peripherals)
				
				peripherals.clear();
			}//end of if(peripherals)
		}catch(Exception e) {
			logger.debug(e.toString());
		}
	}
	
	public BLEPeripheral getActiveBLEPeripheral() {
		return this.activePeripheral;
	}
	
	/**
	 * Sorts the internal list in place, in descending order of sightings, before copying the
	 * devices out. For counts 5 and 2, compare returns 2 - 5 = -3, so the 5-count device comes
	 * first. Counts start at 1, so the subtraction stays in range even against the
	 * Integer.MAX_VALUE entry added on stop.
	 */
	public List<BluetoothDevice> getDiscoveredDevices() {
		List<BluetoothDevice> values = new ArrayList<BluetoothDevice>();
		
		if (this.discoveredDevices != null) {
			// Most frequently seen devices first.
			Collections.sort(discoveredDevices, new Comparator<DiscoveredDevice>() {
				@Override
				public int compare(DiscoveredDevice item1, DiscoveredDevice item2) {
					return item2.sightings - item1.sightings;
				}
			});
			for (DiscoveredDevice discoveredItem : this.discoveredDevices) {
				values.add(discoveredItem.device);
				logger.debug("--- Smart: " + discoveredItem.device.getAddress() + " - " + discoveredItem.sightings);
			}
		}
		return values;
	}

	/**
	 * The result of scan() is ignored, so init gives no sign whether a scan started.
	 */
	public void init() {
		// Start scanning
		this.scan();
		logger.debug("BLEManager() -- Init().");
	}
	
	/**
	 * Unlike isBLESupported, this also needs the adapter to be enabled.
	 */
	public boolean isBLEOn() {
		if (this.state == BluetoothState.Unsupported || this.bluetoothManager == null)
			return false;
		
		BluetoothAdapter adapter = this.bluetoothAdapter;
		return adapter != null && adapter.isEnabled();
	}
	
	public boolean isBLESupported() {
		
		if (this.state == BluetoothState.Unsupported || this.bluetoothManager == null)
			return false;

		return this.bluetoothAdapter != null;
	}
	
	public boolean isScanning() {
		return this.scanning;
	}
	
	/**
	 * Called when a device connects; starts service discovery on supported devices
	 * and notifies the connection status callback.
	 */
	public void onDeviceConnected(BluetoothGatt gatt) {

		logger.debug("@@@@@@@@@@@@@@@@onDeviceConnected");
		// Check if this is the portal.
		if (gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null)
		{
			if (areWeInterestedInThisDevice(gatt.getDevice().getName()))
			{
				logger.debug("connected device:" + gatt.getDevice().getAddress());
				boolean result = gatt.discoverServices();
				if (result)
				{
					logger.debug("discoverServices started");
				}
			}
		}
		this.notifyConnectionStatus(BluetoothProfile.STATE_CONNECTED, gatt);
	}
	
	public void onDeviceDisconnected(BluetoothGatt gatt) {
		logger.debug("@@@@@@@@@@@@@@@@onDeviceDisconnected");
		if (gatt != null) 
		{
			logger.debug("disconnected device:" + gatt.getDevice().getAddress());
			
			// Both branches only log. connectedGatt is not cleared, and the status goes out for
			// any non-null gatt.
			if(connectedGatt == gatt)
			{
				logger.debug("##### current _connnectedDevice is disconnected!");
			} else
			{
				logger.debug("#####set gatt to null");

			}
			this.notifyConnectionStatus(BluetoothProfile.STATE_DISCONNECTED, gatt);
		}
	}
	
	/**
	 * Handle scanned devices
	 */
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		
		// Receives reports from the legacy scanner and from BTScanCallback. A first sighting of an
		// accepted name is stored with a count of 1, and repeats increment it.
		if (device == null)
			return;
		if (areWeInterestedInThisDevice(device.getName())) {
			if (recordSighting(device) == false) 
			{
				this.discoveredDevices.add(new DiscoveredDevice(device));
				logger.devDebug("---- Adding discovered device: " + device.getAddress());
			}
		}
	}
	
	public void onServiceDiscovered(BluetoothGatt gatt, int status) {
		logger.debug("@@@@@@@@@@@@@@@@onServiceDiscovered");
		// The gatt is adopted as connectedGatt whatever the status value is.
		if (gatt != null) 
		{
			this.connectedGatt = gatt;
		}
	}
	
	/// <summary>
	/// Register an interest in getting updates about changes in the connection to the device.
	/// </summary>
	/// <param name="callback">Object that implements the IBLEDeviceConnectionCallback interface.</param>
	public void registerConnectionStatusCallback(IBLEDeviceConnectionCallback callback) {
		// The manager holds a single slot, so registering replaces any earlier callback.
		this.connectionCallback = callback;
	}
	
	/**
	 * Stops scanning before tearing down connections. The active peripheral is released separately
	 * because it reaches the peripherals table only once its services are ready. connectedGatt
	 * keeps its reference after being closed here.
	 */
	public void reset() {
		
		if (this.scanning) {
			this.stopScanningForDevices();
		}

		disconnectAll();
		// Release active BLE refs.
		try {
			if(activePeripheral != null) {
				if(activePeripheral.isConnected() == true)
				{
					BluetoothGatt gatt = activePeripheral.getGatt();
					if(gatt != null)
					{
						try {
							Logger.singleton().debug("reset: close BG!!!");
							// The active GATT is closed here while the peripheral still reports
							// being connected, and below otherwise. The reference is dropped
							// either way.
							gatt.close();
						}catch(Exception e) {
							logger.error(e.toString());
						}
					}
				}
				else if(connectedGatt != null)
				{
					// A peripheral that never connected, or lost its link, still holds the
					// GATT client that connectGatt opened.
					connectedGatt.close();
				}
				activePeripheral = null;
			}
		}catch(Exception e) {
			logger.debug(e.toString());
		}
	}
	
	/// <summary>
	/// Start scanning for Smart devices. If Bluetooth is off, asks the user to turn it on instead.
	/// </summary>
	/// <returns><c>true</c>, if a scan was started, <c>false</c> otherwise.</returns>
	public boolean scan() {
		
		// The target is cleared and the BlasterManager singleton is closed before the adapter is
		// checked, so this happens even when no scan starts.
		this.targetAddress = "";
		BlasterManager.singleton().close();
		
		boolean result = false;
		// The adapter is off, so the enable request is shown and false is returned without
		// scanning. The caller has to call scan again once Bluetooth is on.
		if ((this.bluetoothAdapter != null) && this.bluetoothAdapter.isEnabled() == false)
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.context.startActivity(enableIntent);
			
			logger.debug("BLEManager.Scan() --requesting user permission to turn BLE!");
			
		} else if (this.state == BluetoothState.Unsupported || this.bluetoothManager == null || this.bluetoothAdapter == null) 
		{
			logger.debug("BLEManager.Scan() -- BLE radio transciever not supported.");
		}
		else
		{
			// A true result means a start was attempted. On API 21 and later the scanner starts
			// later on a thread, and startScanning returns early if a scan is already running.
			this.startScanning();
			
			logger.debug("BLEManager.Scan() -- Scanning for devices started.");
			
			result = true;
		}
		return result;	
	}

	public void stopScanningForDevices() {
		logger.debug("BLEManager: Stopping the scan for devices.");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			this.stopBleScan();
		} else
		{
			this.bluetoothAdapter.stopLeScan(this);
			this.scanning = false;
		}
		if (this.connectedGatt != null)
		{
			// Runs after the scan flag is cleared, so a device whose services became ready during
			// the scan gets an entry with Integer.MAX_VALUE sightings. That entry sorts ahead of
			// every scanned entry in getDiscoveredDevices.
			if (this.activePeripheral != null && this.activePeripheral.areServicesReady())
			{
				// In the case of a service connection that occurs while a scan is running,
				// add a sighting record with MAX sightings so it will turn up first in the list.
				DiscoveredDevice connectedDevice = new DiscoveredDevice(this.connectedGatt.getDevice());
				connectedDevice.sightings = Integer.MAX_VALUE;
				this.discoveredDevices.add(connectedDevice);
			}
		}
	}
	
	/// <summary>
	/// Unregisters the connection status callback that was previously registered by calling
	/// the registerConnectionStatusCallback() method.
	/// </summary>
	/// <param name="callback">Callback.</param>
	public void unregisterConnectionStatusCallback(IBLEDeviceConnectionCallback callback) {
		// The reference comparison means an unregister call with an older callback leaves a newer
		// registration in place.
		if (this.connectionCallback == callback)
			this.connectionCallback = null;
	}
	
	/**
	 * Adapts API 21 scan results to the legacy onLeScan path, so both scanner types share the name
	 * check and the sighting count.
	 */
	protected class BTScanCallback extends ScanCallback {
		
		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
			
			logger.debug("BT scan failed: " + errorCode);
		}
		
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			
			super.onScanResult(callbackType, result);

			if (result != null) {
				
				// fetchUuidsWithSdp only starts an asynchronous fetch. getUuids returns whatever
				// UUIDs are already cached, which can be null.
				result.getDevice().fetchUuidsWithSdp();
				if (result.getDevice().getUuids() != null) 
				{
					for (android.os.ParcelUuid uuid : result.getDevice().getUuids()) 
					{
						logger.debug("              : " + uuid.getUuid().toString());
					}
				}

				try 
				{
					// A result without a scan record throws here. The exception is logged and that
					// report is not counted.
					onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
				}
				catch(Exception e)
				{
					logger.error(e.toString());
				}
				
			}
		}
	}
}
