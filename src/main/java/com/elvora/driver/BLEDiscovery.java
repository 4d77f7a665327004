/*
 * Finds BLE blasters by name. Start resets the shared BLEManager and starts its scan; if the scan
 * began, it launches a background ScanThread. That thread waits for the manager to finish
 * scanning, then copies each matching device into discoveredBlasters, once per MAC address. Stop
 * asks the manager to stop, waits one second and clears the active flag that keeps the thread's
 * loop running. All state lives in one lazily created singleton, so each Start replaces the
 * previous result list.
 */
package com.elvora.driver;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.elvora.control.BLEManager;
import com.elvora.devicediscovery.IpBlasterInfo;
import com.elvora.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BLEDiscovery {

    private Logger logger = null;
    /**
     * Replaced by a fresh list at each Start and filled by ScanThread; getDiscoveredBlasters
     * returns this same reference, so callers see entries appear while the thread runs.
     */
    private List<IpBlasterInfo> discoveredBlasters = null;
    private boolean discovering = false;
    /**
     * Loop condition for ScanThread; set true just before the scan is requested and set false by
     * Stop only after its one-second pause.
     */
    private boolean active = false;
    private ScanThread scanThread = null;
    private static BLEDiscovery instance;

    private BLEDiscovery() {
        logger = Logger.singleton();
    }

    public static BLEDiscovery singleton() {
        if (instance == null) {
            instance = new BLEDiscovery();
        }
        return instance;
    }

    /**
     * Returns whether the manager's scan began. A running discovery is stopped first, which costs
     * Stop's one-second sleep. deviceName must be non-null, since the thread compares it with
     * every device name.
     */
    public boolean Start(Context context, String deviceName) {
        if (discovering) {
            Stop();
        }

        discoveredBlasters = new ArrayList<>();
        try {
            logger.debug(" START BLE DISCOVERY ");
            BLEManager bleMng = BLEManager.instance(context);
            bleMng.reset();
            active = true;
            scanThread = new ScanThread(deviceName);
            scanThread.setPriority(Thread.NORM_PRIORITY);
            try {
                // The thread is started only when scan reports success, so a false result leaves
                // discovering false and no polling thread running.
                discovering = bleMng.scan();
                if (discovering) {
                    scanThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("BLE DISCOVERY " + e.toString());
            discovering = false;
        }
        return discovering;
    }

    public void Stop() {
        try {
            BLEManager bleMng = BLEManager.instance();
            if (bleMng != null) {
                bleMng.stopScanningForDevices();
            }
            // active stays true during this pause, so a ScanThread waiting on isScanning can still
            // run its single pass once the manager reports the scan has stopped.
            Thread.sleep(1000);
            active = false;
        } catch (Exception e) {
            Logger.singleton().error(e);
        }
        discovering = false;
    }

    /**
     * Returns the live list, or null before the first Start.
     */
    public List<IpBlasterInfo> getDiscoveredBlasters() {
        return discoveredBlasters;
    }

    public boolean isBLEOn() {
        BLEManager bleMng = BLEManager.instance();
        if (bleMng != null) {
            return bleMng.isBLEOn();
        }
        return false;
    }

    public boolean isInDiscovery() {
        return discovering;
    }

    public boolean supportBLE() {
        BLEManager bleMng = BLEManager.instance();
        if (bleMng != null) {
            return bleMng.isBLESupported();
        }
        return false;
    }

    private class ScanThread extends Thread {
        private String deviceName;

        public ScanThread(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public void run() {
            super.run();
            try {
                // After an initial three-second delay, the loop polls every 500 ms until the
                // manager reports scanning has stopped. The device list is processed once in that
                // pass and the break ends the thread, so devices reported later are not picked up.
                Thread.sleep(3000);
                while (!isInterrupted() && active) {
                    try {
                        if (!BLEManager.instance().isScanning()) {
                            List<BluetoothDevice> devices = BLEManager.instance().getDiscoveredDevices();
                            if (devices != null && devices.size() > 0) {
                                for (int i = 0; i < devices.size(); i++) {
                                    BluetoothDevice device = devices.get(i);
                                    if (device != null) {
                                        String macAddress = device.getAddress();

                                        boolean isNew = true;

                                        // Duplicate check by exact MAC string against everything
                                        // collected so far, including entries added earlier in
                                        // this same pass.
                                        for (IpBlasterInfo info : discoveredBlasters) {
                                            if (info.MacAddress.compareTo(macAddress) == 0) {
                                                isNew = false;
                                                break;
                                            }
                                        }

                                        logger.info(" Found BLE Device:  " + device.getName() + " - " + macAddress);

                                        // Devices named "5mart" are accepted as "Smart" devices too
                                        boolean acceptedAsSmart = false;
                                        if(deviceName.equalsIgnoreCase("Smart")) {
                                            if ("5mart".equalsIgnoreCase(device.getName()) || "Smart".equalsIgnoreCase(device.getName())) {
                                                acceptedAsSmart = true;

                                                logger.debug(" Found existing BLE Device:  " + device.getName() + " - " + macAddress);
                                            }
                                        }
                                        // A name match is case-insensitive; for a requested name
                                        // of "Smart" the acceptedAsSmart flag also admits "5mart".
                                        if (isNew && (deviceName.equalsIgnoreCase(device.getName()) || acceptedAsSmart)) {
                                            IpBlasterInfo info = new IpBlasterInfo(device.getName(),
                                                    macAddress, macAddress, 0, device.getName(), false);

                                            discoveredBlasters.add(info);

                                            logger.debug(" Found new BLE Device:  " + device.getName() + " - " + macAddress);
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        Thread.sleep(500);
                    } catch (Exception e) {
                        // An exception in one poll is logged and skips the 500 ms sleep, so the
                        // loop tries again at once while active holds.
                        logger.error("ERROR: " + e.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("ERROR: " + e.toString());
            } finally {
                // Clears the outer reference whenever the thread ends, whether by the break, by
                // interruption or by an error.
                scanThread = null;
            }
        }
    }
}
