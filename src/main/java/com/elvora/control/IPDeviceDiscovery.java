/*
 * Wraps a UPnP device discoverer in a singleton that follows activity lifecycle calls and Wi-Fi
 * connectivity to start, suspend, resume and stop discovery. A private state enum drives it:
 * start, onStart, onStop, finish, onSaveInstanceState and terminate move the state, and the
 * network receiver acts on it when connectivity changes. Discovery events pass through an internal
 * listener that forwards them to the caller's listener and keeps a local device list for
 * getDeviceList. searchIPDescription turns one device into an IPDeviceInfo by trimming the brand,
 * picking a category and adjusting the model name.
 */
package com.elvora.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.elvora.devicediscovery.DeviceDiscoveryEventListener;
import com.elvora.devicediscovery.UPnPDevice;
import com.elvora.devicediscovery.DeviceDiscoverer;
import com.elvora.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPDeviceDiscovery {

    /**
     * Set by initInstance and cleared by destroyInstance; getInstance returns null outside that
     * span.
     */
    private static IPDeviceDiscovery instance;




    /**
     * On API 21 and later this callback is registered instead of the broadcast receiver. The
     * request matches networks with either a cellular or a Wi-Fi transport.
     */
    public class NetworkCallbackRegistrar extends ConnectivityManager.NetworkCallback {

        final NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();



        public void register(Context context) {

            ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(request, this);

        }

    @Override
     public void onAvailable(Network network) {
    }
    }

    private DeviceDiscoverer ssdpDiscovery = null;
    private Context context;

    private DiscoveryState state;
    private boolean autoStart;
    private boolean registered = false;

    private boolean showAllDevices = false;

    private ArrayList<UPnPDevice> devices;
    private ConnectivityManager connectivityManager;

    private NetworkCallbackRegistrar networkCallback;
    private boolean discovering;

    /**
     * Runs on each connectivity broadcast, and is registered only below API 21. With Wi-Fi up,
     * INIT starts a new discovery, RESUMING resumes the suspended one, BACKGROUND is kept, and
     * every other state becomes STARTED. With Wi-Fi down the discoverer is reset and the state
     * falls back to INIT or IDLE according to autoStart, so with autoStart set the next Wi-Fi
     * broadcast starts discovery again.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkAvailable()) {
                DiscoveryState newState = DiscoveryState.STARTED;
                Logger.singleton().debug("[D] Network available");
                if (state == DiscoveryState.INIT) {
                    Logger.singleton().debug("[D] Start discovery.... ");
                    ssdpDiscovery.startDiscovery(true, discoveryListener);
                } else if (state == DiscoveryState.BACKGROUND) {
                    newState = state;
                } else if (state == DiscoveryState.RESUMING) {
                    ssdpDiscovery.resume();
                }
                state = newState;
            } else {
                Logger.singleton().debug("[D] network disconnected, stop discovery");
                ssdpDiscovery.reset();
                state = (autoStart ? DiscoveryState.INIT : DiscoveryState.IDLE);
            }
        }
    };
    private DeviceDiscoveryEventListener externalListener;
    /**
     * Sits between the discoverer and the caller's listener: each event is forwarded to the
     * caller's listener, and the local devices list and the discovering flag are kept in step.
     */
    private DeviceDiscoveryEventListener discoveryListener = new DeviceDiscoveryEventListener() {

        @Override
        public void discoveryStarted() {
            Logger.singleton().debug("[D] Discovery started");
            discovering = true;
            externalListener.discoveryStarted();
        }

        @Override
        public void deviceFound(UPnPDevice device, UPnPDevice[] deviceList) {
            Logger.singleton().debug("[D] deviceFound");
            externalListener.deviceFound(device, deviceList);

            if (device != null) {
                Logger.singleton().debug("[D] Discovery deviceFound: " + device.getFriendlyName());
                // The list grows by one on each found callback and shrinks on removal; updates
                // leave it unchanged.
                devices.add(device);
            }
        }

        @Override
        public void deviceUpdated(UPnPDevice device, UPnPDevice[] deviceList)
        {
            externalListener.deviceUpdated(device, deviceList);
            if (device != null) {
                Logger.singleton().debug("[D] Discovery deviceUpdated: " + device.getFriendlyName());
            }
        }

        @Override
        public void deviceRemoved(UPnPDevice device, UPnPDevice[] deviceList) {
            externalListener.deviceRemoved(device, deviceList);
            if (device != null) {
                Logger.singleton().debug("[D] Discovery deviceRemoved: " + device.getFriendlyName());
                devices.remove(device);
            }
        }

        @Override
        public void discoveryStopped() {
            discovering = false;
            // Completes a close begun by finish or terminate: once the discoverer reports that it
            // stopped, the state returns to INIT or IDLE.
            if (state == DiscoveryState.CLOSING) {
                state = (autoStart ? DiscoveryState.INIT : DiscoveryState.IDLE);
            }
            externalListener.discoveryStopped();
        }
    };






    private IPDeviceDiscovery(Context context, boolean autoStart, DeviceDiscoveryEventListener eventListener) {
        Logger.singleton().debug("new discovery instance");
        this.devices = new ArrayList<UPnPDevice>();
        this.context = context;
        // With autoStart the instance begins in INIT, so the first onStart registers the network
        // listener; otherwise it waits in IDLE for start().
        this.state = autoStart ? IPDeviceDiscovery.DiscoveryState.INIT : IPDeviceDiscovery.DiscoveryState.IDLE;
        this.autoStart = autoStart;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.ssdpDiscovery = new DeviceDiscoverer(this.context);
        this.externalListener = eventListener;

    }

    /**
     * Picks a category from the model description first. The checks for "TV", "AV" and one brand
     * string are case-sensitive, while those for "receiver" and the renderer text are not. The
     * friendly name is consulted only when the description is empty, and the model name only when
     * the result is still UNKNOWNDEVICE. For example, an empty description with the friendly name
     * "Blu-ray Player" yields DVD.
     */
    private  device2.DeviceCategory getDeviceType(UPnPDevice device) {
        device2.DeviceCategory deviceType = device2.DeviceCategory.UNKNOWNDEVICE;
        String modelDescription = device.getModelDescription();
        if (modelDescription.length() > 0) {

            // Order matters: a description containing both "TV" and "media renderer" is classed as
            // TV before the renderer checks run.
            if (modelDescription.contains("TV"))
                deviceType = device2.DeviceCategory.TV;
            else if (modelDescription.contains("AV") && modelDescription.toLowerCase().contains("receiver"))
                deviceType = device2.DeviceCategory.AUDIO;
            else if (modelDescription.contains("Xbox"))
                deviceType = device2.DeviceCategory.VIDEO_ACCESSORY;
            else if (modelDescription.toLowerCase().contains("ipi media renderer"))
                deviceType = device2.DeviceCategory.TV;
            else if (modelDescription.toLowerCase().contains("media renderer"))
                deviceType = device2.DeviceCategory.VIDEO_ACCESSORY;
        }
        else {
            String friendlyName = device.getFriendlyName();
            if (friendlyName.length() > 0) {
                if (friendlyName.toLowerCase().contains("blu-ray"))
                    deviceType = device2.DeviceCategory.DVD;
            }
        }
        if(deviceType == device2.DeviceCategory.UNKNOWNDEVICE)
        {
            String modelName = device.getModelName();
            if(modelName.length()>0)
            {
                if(modelName.toLowerCase().contains("xbox"))
                    deviceType = device2.DeviceCategory.VIDEO_ACCESSORY;
            }
        }

        return deviceType;
    }


    private void onRestart() {
        Logger.singleton().debug("[D] before restart discovery");
        // do nothing, waiting for discovery restart after ActivityOnTop
    }

    /**
     * RESUMING defers the actual resume to the next network broadcast that finds Wi-Fi up.
     */
    private void setResuming() {
        this.state = DiscoveryState.RESUMING;
    }

    /**
     * Without Wi-Fi nothing changes, so the state stays as it was.
     */
    private void resumeDiscovery() {
        if (isNetworkAvailable()) {
            this.ssdpDiscovery.resume();
            this.state = DiscoveryState.STARTED;
        }
    }

    /**
     * The registered flag makes repeated calls register only once, until stopDiscovery clears it.
     * Below API 21 a connectivity broadcast receiver is used; otherwise a NetworkCallbackRegistrar
     * is used.
     */
    private void registerNetworkListener()
    {
        if (!registered)
        {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
                this.context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            else
            {
                networkCallback=new NetworkCallbackRegistrar();
                networkCallback.register(context);
            }
            registered = true;
        }
    }

    /**
     * If terminate throws, the exception is logged and the instance is kept, so getInstance still
     * returns it.
     */
    public static void destroyInstance()
    {
        try {
            if (instance != null) {
                instance.terminate();
                instance = null;
            }
        }
        catch(Exception e)
        {
            Log.e(Constants.LOGTAG,e.toString());
        }

    }


    /**
     * Resets the discoverer and then drops the network listener; a failure in reset is logged and
     * does not prevent the unregistering.
     */
    private void stopDiscovery() {
        Logger.singleton().debug("[D] stop discovery");
        try {
            this.ssdpDiscovery.reset();
        }
        catch(Exception e)
        {
            Logger.singleton().debug("[D] stop discovery");

        }

        // Unregistering and clearing the flag lets a later registerNetworkListener register again.
        if (registered) {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
                this.context.unregisterReceiver(networkReceiver);
            else
                this.connectivityManager.unregisterNetworkCallback(networkCallback);
            registered = false;
        }

    }

    /**
     * Suspends the discoverer without dropping the network listener or changing the state.
     */
    private void suspendDiscovery() {
        Logger.singleton().debug("[D] suspend discovery");
        this.ssdpDiscovery.suspend();

    }

    /**
     * Gets a singleton class object.
     *
     * @return the singleton class object
     */
    public static IPDeviceDiscovery getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls ignore their arguments and return the
     * existing one until destroyInstance.
     */
    public static IPDeviceDiscovery initInstance(Context context, boolean autoStart, DeviceDiscoveryEventListener eventListener) {
        if (instance == null) {
            instance = new IPDeviceDiscovery(context, autoStart, eventListener);
        }

        return instance;
    }

    /**
     * Only marks the state CLOSING; the actual stop happens in the next onStop.
     */
    public void finish() {
        if (this.state != DiscoveryState.IDLE) {
            this.state = DiscoveryState.CLOSING;
        }
    }

    public UPnPDevice[] getDeviceList() {
        Logger.singleton().devDebug("========= Retrieving UPnP Devices: " + this.devices.size());
        // Returns a new array, so later additions or removals in the list do not change what the
        // caller holds.
        return devices.toArray(new UPnPDevice[devices.size()]);
    }

    public boolean isDiscovering() {
        return this.discovering;
    }

    /**
     * Only an available Wi-Fi network counts; a cellular connection or no active network gives
     * false.
     */
    public boolean isNetworkAvailable() {
        boolean result = false;
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
                result = true;
            }
        }

        return result;
    }



    public boolean isShowAllDevices() {
        return this.showAllDevices;
    }

    /**
     * INIT and STARTED both become BACKGROUND, so the next onStart resumes instead of registering
     * again; a closing instance saves nothing.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (this.state == DiscoveryState.INIT || this.state == DiscoveryState.STARTED) {
            this.state = DiscoveryState.BACKGROUND;
        }

        if (this.state != DiscoveryState.CLOSING) {
            outState.putString("DeviceDiscovery_SavedState", this.state.name());
        }
    }

    /**
     * Acts only on INIT, RESTARTING and BACKGROUND; any other state is left unchanged.
     */
    public void onStart() {
        Logger.singleton().debug("[D] onStart:" + this.state);

        if (this.state == DiscoveryState.INIT) {
            // registerReceiver Network listener
            registerNetworkListener();
        } else if (this.state == DiscoveryState.RESTARTING) {
            setResuming();
        } else if (this.state == DiscoveryState.BACKGROUND) {
            resumeDiscovery();

        }


    }

    /**
     * CLOSING fully stops and unregisters, and RESTARTING keeps discovery running while another
     * activity is on top. CLOSED is skipped, and every other state suspends.
     */
    public void onStop() {
        if (this.state == DiscoveryState.CLOSING) {
            stopDiscovery();
        } else if (this.state == DiscoveryState.RESTARTING) {
            onRestart();
        }
        else if(state != DiscoveryState.CLOSED)
            suspendDiscovery();
    }

    /**
     * Returns null for a null device, or when building the info throws; in that case the device's
     * raw description is logged.
     */
    public IPDeviceInfo searchIPDescription(UPnPDevice device)
    {
        IPDeviceInfo IPDevice = null;
        if(device!=null) {
            try {
                Logger.singleton().debug("------- searchIPDescription: " + device.getFriendlyName());
                String modelName = device.getModelName();
                String BrandName = device.getManufacturer();
                String deviceDesc = device.getModelDescription();
                if ((BrandName != null) && (BrandName.length() > 0)) {
                    try {
                        Logger.singleton().debug("------- Manufacture: " +BrandName);
                        // Strips a company suffix case-insensitively and keeps the first non-empty
                        // group, so "Acme Electronics Co" becomes "Acme". If nothing matches,
                        // group throws, the catch logs it and the original name is kept.
                        Pattern p = Pattern.compile("(.*?) Electronics|(.*?) Corporation|(.*?) Inc", Pattern.CASE_INSENSITIVE );
                        Matcher m = p.matcher(BrandName);

                        m.find();
                        for(int i = 1; i <= 3; i++){
                            if((m.group(i) != null ) && (m.group(i).length() > 0)) {
                                BrandName = m.group(i);
                                break;
                            }
                        }

                        Logger.singleton().debug("------- Brand Name: " + BrandName);
                    } catch (Exception e) {
                        Logger.singleton().error("Parsing brand: " + e.toString());
                    }
                }


                device2.DeviceCategory deviceType = getDeviceType(device);

                String DeviceTypeName = deviceType.toString();
                Logger.singleton().debug("------- Device Type Name: " + DeviceTypeName);
                // Only the first matching branch applies. The "[TV]" prefix is cut off by
                // substring(4), so "[TV]Model 55" becomes "Model 55". The later branches force the
                // TV category when the friendly name carries that prefix or a matching brand
                // marker.
                if (modelName.contains("LG TV") && device.getFriendlyName().startsWith("[TV]")) {
                    modelName = device.getFriendlyName().substring(4);
                } else if (modelName.toLowerCase().contains("bravia")) {
                    modelName = device.getFriendlyName();
                } else if (device.getFriendlyName().startsWith("[TV]") && deviceType != device2.DeviceCategory.TV) {
                    deviceType = device2.DeviceCategory.TV;
                } else if (device.getFriendlyName().toLowerCase().contains("bravia") && BrandName.toLowerCase().contains("sony")) {
                    deviceType = device2.DeviceCategory.TV;
                }

                IPDevice = new IPDeviceInfo(deviceDesc, BrandName, modelName, deviceType.getTypeName(), "", null);

            } catch (Exception ex) {
                Logger.singleton().error(ex.toString());
            }
            if (IPDevice == null)
                Logger.singleton().devDebug(device.getDescription());

        }

        return IPDevice;
    }
    /**
     * IDLE becomes INIT, so onStart registers the network listener. Any other state becomes
     * BACKGROUND, so onStart resumes a suspended discovery when Wi-Fi is up.
     */
    public void start() {
        Logger.singleton().debug("[D] start:"+state);
        this.state = (this.state == DiscoveryState.IDLE ? DiscoveryState.INIT : DiscoveryState.BACKGROUND);
        onStart();
    }

    /**
     * The next onStop then leaves discovery running, and the following onStart sets RESUMING so
     * that the next network broadcast resumes it.
     */
    public void startActivityOnTop() {
        this.state = DiscoveryState.RESTARTING;
    }

    /**
     * Starts a discovery directly, outside the state machine, and leaves the state unchanged. A
     * true return only means Wi-Fi was up and startDiscovery was called.
     */
    public boolean startIPDiscovery()
    {
        boolean discoveryStarted = false;

        if (isNetworkAvailable()) {
            Logger.singleton().debug("[D] Start discovery.... ");
            this.ssdpDiscovery.startDiscovery(false, discoveryListener);
            discoveryStarted = true;
        }
        else
            Logger.singleton().error("No WiFi connection!");

        return discoveryStarted;    // FALSE if no WiFi connection, TRUE if discovery started
    }

    /**
     * Setting autoStart here makes the later discoveryStopped callback move the state to INIT
     * rather than IDLE. Does nothing when the state is already IDLE or CLOSING.
     */
    public void terminate() {
        if (state != DiscoveryState.IDLE && state != DiscoveryState.CLOSING) {
            Logger.singleton().debug("========= IP Discover terminate =======");
            state = DiscoveryState.CLOSING;
            autoStart = true;
            stopDiscovery();
        }
    }

    private enum DiscoveryState {
        IDLE, INIT, RESTARTING, STARTED, BACKGROUND, RESUMING, CLOSING, CLOSED
    }
}
