/*
 * Keeps one shared record of the device's Wi-Fi state, SSID, BSSID, IPv4 and IPv6 addresses, MAC
 * address and a host name built from the MAC, and tells registered listeners when the connection
 * changes. Connectivity broadcasts and an optional 5-second timer both call checkWifiSSID, which
 * compares the fresh state with the stored fields under a lock and, on a change, queues a
 * snapshot. A background WiFiThread takes snapshots from the queue and calls each listener on that
 * thread, so the code that runs the checks never runs listener code itself. Static helpers find
 * the active interface by name, read its MAC and then locate the interface with that hardware
 * address to get its IP addresses. The instance is created by singleton(context) and torn down by
 * shutdown(), which also clears the static singleton so a later call builds a new one.
 */
package com.elvora.cce.lib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WifiUtils {

    private static final String APP_NICKNAME_BASE = "NevoHome";
    private static final String EXTRA_FIELD = "extra: ";
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    private static final String WIFI_INTERFACE_NAME = "wlan0";
    private static final String ETHERNET_INTERFACE_NAME = "eth0";
    private static final int TIMER_INTERVAL = 5000;

    private static WifiUtils _singleton = null;

    /**
     * Interface name used by getMacAddress to pick the adapter and by getWifiInetAddress to match
     * the IPv6 scope text; it is static and is rewritten on each getMacAddress call when the
     * active network is Wi-Fi or Ethernet.
     */
    private static String _networkInterfaceName = WIFI_INTERFACE_NAME;

    /**
     * Consumer side of the notification queue: checkWifiSSID adds snapshots from receiver and
     * timer threads, and run() delivers them one at a time, so listeners are called in the order
     * the changes were found.
     */
    public class WiFiThread implements Runnable {

        private volatile boolean _run = false;
        /**
         * Holds at most 10 pending notifications; put() in add blocks the caller while the queue
         * is full, so a slow listener can stall the thread that detected the change.
         */
        private BlockingQueue<WiFiNotification> _queue = new ArrayBlockingQueue<WiFiNotification>(10);

        public void add(WiFiNotification notification){
            try {
                // If the waiting caller is interrupted, the exception is logged and that
                // notification is dropped.
                _queue.put(notification);
            } catch (Exception e) {
                Logger.error("WiFiNotification add: ", e, false);
            }
        }

        @Override
        public void run() {

            _run = true;

            // The flag is checked only between notifications. poll() waits at most a second for
            // one, so shutdown() takes effect within about a second even when none arrives.
            while (_run == true) {

                if (_run == false) {
                    return;
                }

                try {

                    // A null result means the second passed with nothing queued; the loop then
                    // rechecks _run.
                    WiFiNotification notification = _queue.poll(1, TimeUnit.SECONDS);
                    if (notification != null) {

                        Logger.log("Processing wifi notification");

                        // Fire the notification.
                        fireWiFiChangedEvent(
                                notification.CurrentSSID,
                                notification.OldSSID,
                                notification.IPAddress,
                                notification.OldIPAddress,
                                notification.Connected);
                    }

                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only shutdown() clearing _run does.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only clears the flag; a notification already being delivered finishes first, and any
         * left in the queue after the loop ends are not delivered.
         */
        public void shutdown() {

            _run = false;
        }
    }

    /**
     * Callbacks receive values from the WiFiNotification snapshot, on the WiFiThread's thread
     * rather than on the thread that saw the change.
     */
    public interface WifiSSIDChangedListener {
        
        public void wifiSSIDChanged(String newSSID, String oldSSID, String newIPAddress, boolean connected);
        public void IPAddressChanged(String address, String oldAddress);
    }

    /**
     * Runs on each CONNECTIVITY_ACTION broadcast registered in the constructor.
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // The extras read here are only logged; the decision below uses the active network
                // info alone.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                boolean failOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

                Logger.singleton().devDebug("Wifi onReceive(): mNetworkInfo=" + networkInfo + " mOtherNetworkInfo = " +
                        (otherNetworkInfo == null ? "[none]" : otherNetworkInfo + " noConn=" + noConnectivity));

                Logger.singleton().devDebug("Wifi onReceive(): Reason =" + reason + " failOver = " + failOver);

                NetworkInfo info = null;

                // When the active network is Wi-Fi or Ethernet its info is used directly;
                // otherwise, for example when mobile data is active, the Wi-Fi network is looked
                // up separately so its state can still be checked.
                if (networkInfo != null && 
                    (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                    networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {

                    Logger.singleton().devDebug("Wifi onReceive(): WiFi has changed!");
                    info = networkInfo;
                } else {

                    Logger.singleton().devDebug("Wifi onReceive(): check for WiFi!");
                    info = getWiFiNetworkInfo();
                }

                // Passes true so a detected change is queued for listeners.
                checkWifiSSID(info, true);

            } catch (Exception e) {
                Logger.error("WifiSSIDTimerTask: ", e, false);
            }
        }
    }

    /**
     * Scheduled by startWiFiChecking; it catches everything because a TimerTask that throws ends
     * the Timer's thread and with it all later checks.
     */
    private class WifiSSIDTimerTask extends  TimerTask {

        @Override
        public void run() {

            try {

                checkWifiSSID(getWiFiNetworkInfo(), true);

            } catch (Exception e) {
                Logger.error("WifiSSIDTimerTask: ", e, false);
            }
        }
    }

    /**
     * Compares the current Wi-Fi state with the stored fields and, when enabled, connected or SSID
     * differ, stores the new values and optionally queues a notification. The method is
     * synchronized and also takes _lockWiFi; the queueing happens after unlock but still inside
     * the synchronized method, so a full queue holds the monitor.
     */
    private synchronized void checkWifiSSID(NetworkInfo networkInfo, boolean shouldNotify) {
        Logger.log("----- checkWifiSSID");

        // Old values are captured before any update so the notification can carry both sides of
        // the change.
        String oldSSID = _currentSSID;
        String oldIPAddress = _ip6Address;

        boolean notify = false;
        String currentSSID = "";

        try {
            // lock() sits inside the try, and unlock() in finally runs on every path, including
            // exceptions thrown while reading Wi-Fi state.
            _lockWiFi.lock();
            if (_wifiManager != null) {

                WifiInfo wifiInfo = _wifiManager.getConnectionInfo();
                if (wifiInfo != null) {

                    currentSSID = wifiInfo.getSSID();
                    boolean isEnabled = _wifiManager.isWifiEnabled();
                    boolean isConnected = false;

                    // The platform reports this placeholder when the SSID cannot be read; it is
                    // treated like no SSID so the fallback below can try.
                    if (currentSSID == null || currentSSID.compareTo(UNKNOWN_SSID) == 0) {
                        currentSSID = "";
                    }

                    if (FileUtils.isNullOrEmpty(currentSSID)) {

                        // See if the name is in the extra field.
                        if (networkInfo != null) {

                            // Fallback: the SSID is taken from the text of NetworkInfo. For
                            // example, text containing extra: "HomeNet", gives the value between
                            // the field name and the next comma, the quotes become spaces and trim
                            // leaves HomeNet. A value without a leading quote is ignored.
                            String info = networkInfo.toString();
                            Logger.log("checkWifiSSID: Network info - " + info);

                            int posSSID = info.indexOf(EXTRA_FIELD);
                            // Requires the field to appear after the start of the text, so a match
                            // at position 0 is not used.
                            if (posSSID > 0) {
                                int posSSIDEnd = info.indexOf(",", posSSID);
                                String extra = info.substring(posSSID + EXTRA_FIELD.length() , posSSIDEnd);
                                if (!FileUtils.isNullOrEmpty(extra)) {
                                    if (extra.startsWith("\"")) {
                                        currentSSID = extra.replace('"', ' ').trim();
                                    }
                                }

                                Logger.log("checkWifiSSID: SSID = " + currentSSID);
                            }
                        }
                    }

                    // Connection is taken from the network info only while Wi-Fi is enabled; with
                    // Wi-Fi off, isConnected stays false.
                    if (isEnabled == true) {
                        if (networkInfo != null) {
                            isConnected = networkInfo.isConnected();
                            // Addresses, MAC and host name are refreshed only while connected;
                            // otherwise the last values stay.
                            if (isConnected == true) {

                                // Get the properties.
                                readWiFiProperties();

                                // Get the bssid.
                                if (_ipAddress != null && _ipAddress.length() > 0) {
                                    // The BSSID is stored only once an IPv4 address is known, and
                                    // is not cleared here when the connection drops.
                                    _currentBSSID = wifiInfo.getBSSID();
                                }
                            }
                        }
                    } else {
                        Logger.log("checkWifiSSID: WiFi is disabled");
                    }

                    // A change is any flip of enabled or connected, or a non-empty SSID that
                    // differs ignoring case; an empty SSID alone never triggers an update, so a
                    // momentary failure to read the name keeps the stored one. Example: stored
                    // "Home", now "home" with the same flags gives no notification.
                    if (isEnabled != _isWifiEnabled ||
                            isConnected != _isWifiConnected ||
                            (currentSSID.length() > 0 &&
                                    currentSSID.compareToIgnoreCase(_currentSSID) != 0)) {

                        Logger.log("checkWifiSSID: WiFi is changed: " +
                                _currentSSID + " -> " + currentSSID + ", Enabled = " + isEnabled +
                                ", Connected = " + isConnected);

                        notify = true;
                        _isWifiConnected = isConnected;
                        _isWifiEnabled = isEnabled;
                        _currentSSID = currentSSID;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("checkWifiSSID: ", e, false);
        } finally {
            _lockWiFi.unlock();
        }

        Logger.log("----- checkWifiSSID done");
        // The notification is built from the fields just stored, so listeners get the new SSID and
        // connected flag together with the captured old SSID.
        if (notify == true && shouldNotify == true) {
            // Changes found before the constructor creates the thread, or after shutdown, are
            // stored but not queued.
            if (_wifiThread != null) {
                _wifiThread.add(new WiFiNotification(
                        _currentSSID,
                        oldSSID,
                        _ipAddress,
                        oldIPAddress,
                        _isWifiConnected
                        ));
            }
        }
    }

    /**
     * Returns the MAC of the interface named by _networkInterfaceName as upper-case hex pairs
     * joined by colons, or an empty string when there is no instance, no context, no matching
     * interface, no hardware address or an error.
     */
    public static String getMacAddress() {
        try {
            if (_singleton == null) {
                return "";
            }

            // Get mac address of the device.
            Context context = _singleton.getContext();
            if (context == null) {
                return "";
            }

            // Get the active network to determine which interface to ask for the MAC address.
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // When no network is active the interface name from the previous call is kept.
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    _networkInterfaceName = WIFI_INTERFACE_NAME;

                    // Dynamically get the interface names.
                    try {
                        Class<?> c = Class.forName("android.os.SystemProperties");
                        Method get = c.getMethod("get", String.class, String.class);
                        // The system property replaces the default "wlan0" name. If it is unset or
                        // reflection fails, the default stays.
                        _networkInterfaceName = (String) (get.invoke(c, "wifi.interface", WIFI_INTERFACE_NAME));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.singleton().error("getWifiMacAddress: " + ex.toString());
                    }
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    // Ethernet always uses the fixed name; the system property is not consulted.
                    _networkInterfaceName = ETHERNET_INTERFACE_NAME;
                }
            }

            // Get the MAC address.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the first interface whose name matches, ignoring case, is used; its result
                // is returned even when it has no hardware address.
                if (!intf.getName().equalsIgnoreCase(_networkInterfaceName)) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // For a byte, %02X prints the unsigned two-digit value, so byte 0xF0 gives
                    // "F0"; bytes 0x0A and 0x1B give "0A:1B:" before the trailing colon is
                    // removed.
                    buf.append(String.format("%02X:", aMac));
                }

                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }

                return buf.toString();
            }
        } catch (Exception e) {
            Logger.singleton().error("getWifiInetAddress: " + e.toString());
        }

        return "";
    }
    
    /**
     * Called only from WiFiThread.run, so every listener runs on that thread. The copy-on-write
     * list lets listeners register or unregister during the loop without disturbing it. An
     * exception from one listener ends the loop, so the listeners after it miss that event.
     */
    private void fireWiFiChangedEvent(String currentSSID, String oldSSID, String address,
        String oldAddress, boolean connected) {

        try {

            Logger.log("WiFi fireWiFiChangedEvent: " + currentSSID + " <- " + oldSSID +
                    " - " + address + " - " + connected);

            // Alert the listeners.
            for (WifiSSIDChangedListener listener : _wifiChangedListeners) {

                listener.wifiSSIDChanged(
                        currentSSID,
                        oldSSID,
                        address,
                        connected
                    );
            }

        } catch (Exception e) {
            Logger.error("fireWiFiChangedEvent: ", e, false);
        }
    }

    /**
     * Finds the NetworkInfo for Wi-Fi, or null when there is no WifiManager, no Wi-Fi network or
     * an error. Before Lollipop the type-based lookup is used; from Lollipop on, all networks are
     * scanned and the first of Wi-Fi type wins. Ethernet info is never returned here.
     */
    private NetworkInfo getWiFiNetworkInfo() {
        
        NetworkInfo info = null;

        try {
            if (_wifiManager != null) {
                ConnectivityManager connManager = (ConnectivityManager) _parentContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    
                    // Get Wi-Fi network information.
                    // We need this to get access to the extra field which contains the SSID.
                    info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                
                } else {

                    Network[] networks = connManager.getAllNetworks();
                    if (networks != null) {
                        for (Network network : networks) {
                            if (network != null) {
                                NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                                if (networkInfo != null) {
                                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                        info = networkInfo;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("getWiFiNetworkInfo: ", e, false);
        }

        return info;
    }

    /**
     * Returns the address enumeration of the interface whose hardware address equals the current
     * MAC, or null when none matches or listing the interfaces fails.
     */
    private static Enumeration<InetAddress> getWifiInetAddresses(Context context){

        // The interface is found by hardware address, parsed from the MAC text, e.g. "0A:1B" gives
        // bytes 0x0A and 0x1B. An empty MAC matches no interface, so null is returned.
        String macAddress = getMacAddress();
        if (macAddress.isEmpty()) return null;
        String[] macAddressParts = macAddress.split(":");

        // Convert hex string to byte values.
        byte[] macAddressBytes = new byte[macAddressParts.length];
        for(int i=0; i<macAddressParts.length; i++){
            // Each part is parsed as base 16; a part that is not hex throws NumberFormatException,
            // which is not caught here and reaches the caller's handler.
            Integer hex = Integer.parseInt(macAddressParts[i], 16);
            macAddressBytes[i] = hex.byteValue();
        }

        Enumeration<InetAddress> inetAddressList = null;
        try{
            Enumeration<NetworkInterface> nwInterfaceList = NetworkInterface.getNetworkInterfaces();

            // Iterate all NICs (network interface cards)...
            while(nwInterfaceList.hasMoreElements()){
                NetworkInterface inf = nwInterfaceList.nextElement();

                // Check if the MAC address matches...
                if(Arrays.equals(inf.getHardwareAddress(), macAddressBytes)){
                    // Arrays.equals returns false for an interface with a null hardware address,
                    // so such interfaces are skipped.
                    inetAddressList = inf.getInetAddresses();
                    break;
                }
            }
        }
        catch (SocketException e){
            Logger.singleton().error("Unable to NetworkInterface.getNetworkInterfaces()");
        }

        return  inetAddressList;
    }

    /**
     * Returns the first address whose runtime class is exactly inetClass, subclasses excluded. For
     * IPv4 the first match is taken. For IPv6 the address text must contain the interface name,
     * which Inet6Address adds as a scope suffix such as "fe80::1%wlan0", so addresses without that
     * scope are skipped. Null is returned when nothing matches, the enumeration is null or an
     * error occurs.
     */
    private static <T extends InetAddress>  T getWifiInetAddress(
        Enumeration<InetAddress> inetAddresses, Class<T> inetClass)
    {
        T inet = null;

        try {

            if (inetAddresses != null) {

                for (Enumeration<InetAddress> enumIpAddr = inetAddresses; enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.getClass() == inetClass) {

                        if (inetClass.equals(Inet6Address.class) &&
                            inetAddress.getHostAddress().contains(_networkInterfaceName)) {
                            inet = (T) inetAddress;
                            break;
                        } else if (inetClass.equals(Inet4Address.class)) {
                            inet = (T) inetAddress;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.singleton().error("getWifiInetAddress: " + e.toString());
            inet = null;
        }

        return inet;
    }

    /**
     * Refreshes the IPv4, IPv6, MAC and host-name fields from the current interface; each field
     * changes only when the new text differs ignoring case. Called from checkWifiSSID while
     * connected and from getIPAddress when no IPv4 address is stored.
     */
    private void readWiFiProperties() {

        try {

            // Get the addresses for the active wifi interface
            Enumeration<InetAddress> addresses = getWifiInetAddresses(_parentContext);
            Inet4Address inet4 = getWifiInetAddress(addresses, Inet4Address.class);

            // Re-request the enumeration (can only be used once).
            addresses = getWifiInetAddresses(_parentContext);
            Inet6Address inet6 = getWifiInetAddress(addresses, Inet6Address.class);

            String ipAddress = "";
            if (inet4 != null) {
                ipAddress = inet4.getHostAddress();
            }

            String ip6Address = "";
            if (inet6 != null) {
                String address = inet6.getHostAddress();
                // The scope suffix after '%' is dropped, so "fe80::1%wlan0" becomes "fe80::1".
                String[] stripScope = address.split("%");

                if (stripScope != null && stripScope.length > 0) {

                    ip6Address = stripScope[0];

                    // Only addresses shorter than 26 characters are rewritten; longer ones keep
                    // their text. The rewrite puts "::" after the first non-empty group, pads each
                    // shorter group with a single zero and joins the rest with ":". Example:
                    // "fe80::1a2b:3c4d" splits into fe80, empty, 1a2b, 3c4d and stays
                    // "fe80::1a2b:3c4d", while "fe80::1" becomes "fe80::01".
                    if (ip6Address != null && ip6Address.length() < 26) {

                        String[] groups = ip6Address.split(":");
                        StringBuilder sb = new StringBuilder();
                        boolean isFirst = true;
                        int index = 0;

                        for (String group : groups) {
                            if (group.length() > 0) {
                                if (group.length() < 4) {
                                    sb.append("0");
                                }
                                sb.append(group);

                                if (isFirst) {
                                    sb.append("::");
                                    isFirst = false;
                                } else if (index < groups.length -1) {
                                    sb.append(":");
                                }
                            }

                            index++;
                        }

                        ip6Address = sb.toString();
                    }
                }
            }

            if (ipAddress.compareToIgnoreCase(_ipAddress) != 0) {
                // Logs the value being replaced, not the new one.
                Logger.log("IP address: " + _ipAddress);
                _ipAddress = ipAddress;
            }

            if (ip6Address.compareToIgnoreCase(_ip6Address) != 0) {
                Logger.log("IPv6 address: " + _ip6Address);
                _ip6Address = ip6Address;
            }

            String mac = "";
            // From Android M on, WifiInfo no longer reports the hardware address, so the interface
            // itself is read instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                mac = getMacAddress();
            } else {

                mac = _wifiManager.getConnectionInfo().getMacAddress();
            }

            if (mac != null && mac.compareToIgnoreCase(_macAddress) != 0) {

                _macAddress = mac;
                Logger.log("MAC address: " + _macAddress);
                // The host name is the base nickname, a dash and the MAC without colons, e.g.
                // "0A:1B:2C:3D:4E:5F" gives "NevoHome-0A1B2C3D4E5F". It changes only when the MAC
                // changes.
                _hostName = APP_NICKNAME_BASE + "-" + _macAddress.replace(":", "");
            }

        } catch (Exception e) {
            Logger.error("WifiSSIDTimerTask: ", e, false);
        }
    }

    /**
     * Probes hosts 1 to 254 of a prefix such as "192.168.1." by appending each number, and
     * collects the host names of those answering within 10 ms. The probes run one after another on
     * the calling thread, and each failure is logged and skipped.
     */
    private ArrayList<String> scanSubNet(String ipAddress) {

        ArrayList<String> addresses = new ArrayList<String>();

        int start = 1;
        int end = 255;

        for (int i = start; i < end; i++) {

            Logger.singleton().devDebug("Trying: " + ipAddress + String.valueOf(i));

            try {
                InetAddress inetAddress = InetAddress.getByName(ipAddress + String.valueOf(i));
                if (inetAddress.isReachable(10)) {

                    addresses.add(inetAddress.getHostName());
                    Logger.singleton().devDebug("Found device: " + ipAddress + String.valueOf(i) + " - " +
                            inetAddress.getHostName());
                }

            } catch (UnknownHostException e) {

                e.printStackTrace();
                Logger.singleton().devDebug("scanSubNet: ", e, false);
            } catch (IOException e) {

                e.printStackTrace();
                Logger.singleton().devDebug("scanSubNet: ", e, false);
            } catch (Exception e) {

                Logger.singleton().devDebug("scanSubNet: ", e, false);
            }
        }

        return addresses;
    }
    // Check the Wi-Fi connection status now, without notifying listeners.
    public synchronized void checkWifiStatus() {

        // Passes false, so the stored state is brought up to date; a change found here is not
        // reported later either, because the fields already match.
        checkWifiSSID(getWiFiNetworkInfo(), false);
    }

    public String getBSSID() {

        Logger.log("--- BSSID: " + _currentBSSID);
        return _currentBSSID;
    }

    private Context getContext() {
        return _parentContext;
    }

    public String getHostName() {
        return _hostName;
    }

    /**
     * Reads the properties on demand when no IPv4 address is stored yet, which may also update the
     * IPv6, MAC and host-name fields.
     */
    public String getIPAddress() {
        if (FileUtils.isNullOrEmpty(_ipAddress)) {
            readWiFiProperties();
        }

        return _ipAddress;
    }

    public String getIP6Address() {
        return _ip6Address;
    }

    public String getMACAddress() {
        return _macAddress;
    }

    public String getSSID(){
        Logger.log("--- SSID: " + _currentSSID);
        return _currentSSID;
    }

    /**
     * True only when the last check saw Wi-Fi both enabled and connected.
     */
    public boolean isConnected() {
        return _isWifiEnabled && _isWifiConnected;
    }

    public boolean isWifiEnabled() {
        return _isWifiEnabled;
    }

    public void registerWifiSSIDChangedListener(WifiSSIDChangedListener listener) {

        // Only add the listener once.
        if (_wifiChangedListeners.indexOf(listener) < 0) {
            // indexOf compares with equals, so an equal listener object counts as already
            // registered.
            _wifiChangedListeners.add(listener);
        }
    }

    private void setContext(Context context) {
        _parentContext = context;
    }

    /**
     * The instance is created on the first call with a non-null context; later contexts are
     * ignored, and a null context before creation returns null.
     */
    public static synchronized WifiUtils singleton(Context context) {

        if (_singleton == null && context != null) {
            _singleton = new WifiUtils(context);
        }

        return _singleton;
    }

    /**
     * The initial state is read before the receiver is registered so the first broadcast is
     * compared against it; the WifiManager comes from the application context. The thread is
     * created after the receiver, so a change seen before _wifiThread is set is stored but not
     * queued.
     */
    private WifiUtils(Context context) {

        setContext(context);

        if (getContext() != null) {
            try {
                // Create the wifi manager from the context.
                _wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                _broadcastReceiver = new ConnectivityBroadcastReceiver();

                // Look for the initial connection state.
                checkWifiSSID(getWiFiNetworkInfo(), false);

                // Start the receiver.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(_broadcastReceiver, intentFilter);

                // Create the wifi connection thread.
                _wifiThread = new WiFiThread();
                Thread thread = new Thread(_wifiThread);
                thread.start();

            } catch (Exception e) {

                Logger.error("WifiUtils: ", e, false);
            }
        }
    }

    // Shutdown the wifi broadcast receiver.
    public void shutdown() {
        // The timer is stopped first so no new check starts while the thread and listeners are
        // being torn down.
        stopWiFiChecking();

        try {

            if (_wifiThread != null) {
                _wifiThread.shutdown();
                _wifiThread = null;
            }

            if (_wifiChangedListeners != null) {
                _wifiChangedListeners.clear();
            }

            if (_broadcastReceiver != null) {
                // The receiver is unregistered with the same stored context it was registered
                // with.
                getContext().unregisterReceiver(_broadcastReceiver);
            }

        } catch (Exception e) {

            Logger.error("WifiUtils: ", e, false);
        }

        _networkInterfaceName = "";
        // Clearing the static reference lets the next singleton(context) build a fresh instance
        // with its own thread and receiver; the interface name is reset and is set again only when
        // getMacAddress sees Wi-Fi or Ethernet active.
        _singleton = null;
    }

    // Start checking the Wi-Fi connection status.
    public void startWiFiChecking() {
        if (_timerCheckWifi == null) {
            try {
                _timerCheckWifi = new Timer();
                // Delay 0 runs the first check at once on the Timer's thread, then every
                // TIMER_INTERVAL ms (5 seconds); the null guard keeps a second call from starting
                // another timer.
                _timerCheckWifi.schedule(new WifiSSIDTimerTask(), 0, TIMER_INTERVAL);
            } catch (Exception e) {
                Logger.error("WifiUtils: ", e, false);
            }
        }
    }

    // Stop checking the Wi-Fi connection status.
    public void stopWiFiChecking() {

        try {

            if (_timerCheckWifi != null) {
                // A cancelled Timer cannot be reused, so the field is cleared and
                // startWiFiChecking creates a new one.
                _timerCheckWifi.cancel();
                _timerCheckWifi = null;
            }

        } catch (Exception e) {

            Logger.error("WifiUtils: ", e, false);
        }
    }

    // Unregister a Wi-Fi change listener.
    public void unregisterWifiSSIDChangedListener(WifiSSIDChangedListener listener) {
        // remove also uses equals, so an equal listener object is removed.
        if (_wifiChangedListeners.indexOf(listener) >= 0) {
            _wifiChangedListeners.remove(listener);
        }
    }

    /**
     * The state fields are volatile so getters on other threads see values written by the
     * receiver, timer or constructor threads.
     */
    private volatile String _currentSSID = "";
    private volatile String _currentBSSID = "";
    /**
     * Copy-on-write so WiFiThread can iterate while other threads register or unregister.
     */
    private List<WifiSSIDChangedListener> _wifiChangedListeners = new CopyOnWriteArrayList<WifiSSIDChangedListener>();
    private volatile boolean _isWifiEnabled = false;
    private volatile boolean _isWifiConnected = false;
    private Timer _timerCheckWifi = null;

    private volatile String _ipAddress = "";
    private volatile String _ip6Address = "";
    private volatile String _macAddress = "";
    private volatile String _hostName = "";
    private WifiManager _wifiManager = null;
    private Context _parentContext = null;
    private ConnectivityBroadcastReceiver _broadcastReceiver = null;
    /**
     * Guards the check in checkWifiSSID together with its synchronized modifier.
     */
    private final Lock _lockWiFi = new ReentrantLock();
    private WiFiThread _wifiThread = null;

    // Contains all of the wifi connectivity information. Used to pass information to the
    // wifi connectivity thread.
    static class WiFiNotification {
        /**
         * The fields are final, so a queued snapshot keeps the values from the moment of the
         * change even after the stored fields move on.
         */
        public final String CurrentSSID;
        public final String OldSSID;
        public final String IPAddress;
        public final String OldIPAddress;
        public final boolean Connected;

        public WiFiNotification(
                String currentSSID,
                String oldSSID,
                String address,
                String oldIPAddress,
                boolean connected) {

                CurrentSSID = currentSSID;
                OldSSID = oldSSID;
                IPAddress = address;
                OldIPAddress = oldIPAddress;

            Connected = connected;
        }
    }
}
