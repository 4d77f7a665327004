/*
 * Exposes IR blaster control to a Cordova web layer. execute maps each action name to a handler
 * that discovers BLE blasters or UPnP IP devices, selects a blaster, loads codesets, queues IR key
 * commands, edits device slots or moves firmware images, and replies with JSON through that
 * action's callback. Blasters reach the web layer as small integer ids held in _blasters, so
 * getBlasters must run before loadCodeset, blast or blastMacros can resolve an id. Overlapping
 * requests are kept apart by a busy flag from lockState, which rejects a second call with
 * FAILEDONLOCK, together with _objLockAccess, held while the blaster work runs, often on Cordova's
 * thread pool. Connection changes, IP discovery results and firmware progress are pushed with
 * keepCallback set to callbacks the web layer registered, so each can fire many times; initialize
 * builds the logger and managers everything else uses, and onDestroy sets _closed so long waits
 * end before teardown.
 */
package com.elvora.quicksetcloud.ir;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.elvora.assets.KeyChartManager;
import com.elvora.cce.lib.CCEIPManager;
import com.elvora.control.BLEManager;
import com.elvora.control.BlasterManager;
import com.elvora.control.Constants;
import com.elvora.control.IBLEDeviceConnectionCallback;
import com.elvora.control.IFirmwareUpdateCallback;
import com.elvora.control.IPDeviceDiscovery;
import com.elvora.control.IPDeviceInfo;
import com.elvora.control.IRActionManager;
import com.elvora.control.IRCommand;
import com.elvora.control.IRDevice;
import com.elvora.control.KeyMacro;
import com.elvora.devicediscovery.DeviceDiscoveryEventListener;
import com.elvora.devicediscovery.IpBlasterInfo;
import com.elvora.devicediscovery.UPnPDevice;
import com.elvora.driver.BLEDiscovery;
import com.elvora.driver.BlasterType;
import com.elvora.utils.Logger;
import com.elvora.utils.UeiHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Cordova plugin whose execute method is the single entry point from the web layer; it also
 * receives BLE connection changes through IBLEDeviceConnectionCallback, registering with
 * BLEManager in initialize and unregistering in onDestroy.
 */
public class IRManager extends CordovaPlugin implements IBLEDeviceConnectionCallback
{
    /**
     * Tag for the Android Log calls used where _logger may already be null, such as during and
     * after onDestroy.
     */
    public static final String TAG = "UEI.IRMgr";
    
    // APIs string token
    private static final String API_DEBUGLOG                    = "debugLog";
    /**
     * Action names matched by execute for the two debug actions; all other action names are
     * written inline in execute.
     */
    private static final String API_ISDEBUGMODE                 = "isDebugMode";
    
    /**
     * Name of a string resource looked up at runtime for the permission dialog's message; if the
     * app lacks it, getIdentifier returns 0 and getString throws, which onRequestPermissionResult
     * catches and logs.
     */
    private static final String PERMISSION_MESSAGE  			= "permission_message";

    /**
     * How long getBlasters and discoverIRBlasters let a BLE scan run before stopping it, waited
     * out by threadSleep in THREAD_SLEEP steps.
     */
    private static final int BLEDISCOVERY_TIMEOUT       = 20000;  //miliseconds
    /**
     * Length of one IP discovery session, three minutes, after which the worker started by
     * startIPDiscovery terminates it.
     */
    private static final int IPDISCOVERY_TIMEOUT        = 180000;  //miliseconds
    /**
     * Bound on every tryLock of _objLockAccess, both the brief one in lockState and the one held
     * for an operation; a call that can't get the lock within 3 s takes its failure branch.
     */
    private static final int GETLOCK_TIMEOUT                    = 3000;  //miliseconds
    /**
     * Polling step of threadSleep; it bounds how late a wait notices _closed, so shutdown ends a
     * pending discovery wait within about a quarter second.
     */
    private static final int THREAD_SLEEP                       = 250;  //miliseconds
    
    /**
     * Searched by findDevice for a device with a given codeset and blaster type.
     */
    private List<IRDevice> _devices                     = new ArrayList<IRDevice>();
    
    /**
     * Maps the small integer blaster ids handed to the web layer onto blaster addresses.
     * getBlasters assigns each new address the id size plus one, so ids run 1, 2, 3 in the order
     * addresses are first seen, and an address keeps its id across later scans. loadCodeset and
     * blasterIrFunction turn an id back into an address; getBlasterId goes the other way, with 0
     * meaning not found.
     */
    private TreeMap<Integer, String> _blasters          = new TreeMap<Integer, String>();
    
    /**
     * IP devices already reported in the current IP discovery session, keyed by host address.
     * updateDiscoveredIPDeviceUI reports a host only when it isn't here yet, and startIPDiscovery
     * replaces the table so a new session reports every device again.
     */
    private Hashtable<String, IPDeviceInfo> _ipDevices  = new Hashtable<String, IPDeviceInfo>();
    
    /**
     * Held for the length of a blaster operation to serialize access to BlasterManager; lockState
     * also takes it briefly to test and set _isLocked. A ReentrantLock belongs to the thread that
     * took it, which is why the pool-thread handlers take and release it inside their Runnable
     * rather than in the calling method.
     */
    private Lock _objLockAccess          = new ReentrantLock();
    /**
     * Busy flag: lockState sets it and refuses any caller while it is set, so overlapping requests
     * fail at once with FAILEDONLOCK instead of queueing. Every path that took the flag must clear
     * it through releaseLockState or releaseLockFlag, or every later guarded call is refused.
     */
    private boolean _isLocked                                                       = false;
    
    private IFirmwareUpdateCallback _fdraUpdateCallback     = null;
    
    /**
     * Address of the blaster the web layer last selected, or that last reported a connection
     * change; connectionStatusChanged overwrites it with each reported address, and sendOSMTestKey
     * maps it back to a blaster id.
     */
    private String _currentSelectedBlaster                                  = "";
    /**
     * Queue that receives the IRCommand objects built by blast, blastMacros and sendOSMTestKey;
     * started in initialize before any command can arrive and closed in onDestroy.
     */
    private IRActionManager _IRActionManager                        = null;
    /**
     * Codeset binary from the last successful loadCodeset on a SmartControl blaster.
     * blasterIrFunction attaches it to commands for the same codeset, and every disconnected
     * report in connectionStatusChanged clears it.
     */
    private CachedDeviceData _cachedDeviceData                      = null;
    
    /**
     * Hides the base class field of the same name; set in initialize and used for the activity,
     * context, thread pool and permission calls.
     */
    private CordovaInterface cordova                                        = null;
    
    /**
     * Created in initialize and set to null near the end of onDestroy's teardown; logError,
     * lockState and releaseLockState check for null so they still work afterwards.
     */
    private Logger _logger                                                          = null;
    /**
     * Set by onDestroy and read by threadSleep and the discovery workers, so long waits end early
     * and scan results are dropped after shutdown.
     */
    private boolean _closed                                                         = false;
    
    /**
     * Each array holds one permission; callers pass element 0 to requestPermissionIfMissing, and
     * the user's answer returns to onRequestPermissionResult.
     */
    private final String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION };
    private final String[] phoneStatePermissions = { Manifest.permission.READ_PHONE_STATE };
    private final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request codes passed to cordova.requestPermissions; onLocationPermissionResult only acts on
     * the location code.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 18;
    private static final int REQUEST_STORAGE_PERMISSION = 17;
    /**
     * Cleared by requestPermissionIfMissing each time it issues a request and set again by
     * onLocationPermissionResult on a grant; that method re-requests after a denial only while it
     * is true.
     */
    private boolean  isRequestPermissionFlag = true;
    
    /**
     * Static, so the values read by initDeviceInfo outlive this plugin instance; they stay empty
     * strings when the lookups fail.
     */
    private static String DEVICE_IMEI = "";
    private static String DEVICE_MACADDRESS = "";
    
    /**
     * Android ID read by initDeviceInfo and returned as uuid by getSysInfo.
     */
    private static String DEVICE_ANDROIDID = "";
    /**
     * Non-null once a permission-settings dialog has been built; onRequestPermissionResult builds
     * a new one only while it is null, and only the dialog's Cancel button sets it back to null.
     */
    private AlertDialog.Builder alertDialogBuilder;
    
    /**
     * Started in initialize right after the logger is created and stopped during onDestroy.
     */
    private CCEIPManager _CceipManager = null;

    /**
     * Unregisters the Bluetooth state receiver while paused; onResume registers it again, so
     * adapter changes are only reported while the activity is in front.
     */
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);

        cordova.getContext().unregisterReceiver(mReceiver);
    }

    /**
     * Pairs with onPause: the adapter state receiver is registered again each time the activity
     * returns to the front.
     */
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        cordova.getContext().registerReceiver(
                mReceiver,
                new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
        );
    }

    // This method is called when Cordova exits.
    @Override
    public void onDestroy() {
        _logger.debug("Cordova is closing...");
        // Set first, so threads waiting in threadSleep and discovery workers checking it stop
        // before the managers they use are torn down.
        _closed = true;

        // All teardown steps share one try block, so a failure stops the steps after it; the
        // receiver's unregister, which fails after `onPause`, comes last.
        try {
            if (_IRActionManager != null){
                _IRActionManager.close();
            }
            
            IPDeviceDiscovery.destroyInstance();
            
            BLEDiscovery bleDiscovery = BLEDiscovery.singleton();
            if (bleDiscovery != null){
                bleDiscovery.Stop();
            }

            // Unregistering this plugin before closing BLEManager means no connection change
            // reaches connectionStatusChanged while the rest of the teardown runs.
            if (BLEManager.instance() != null){
                BLEManager.instance().unregisterConnectionStatusCallback(this);
                BLEManager.instance().close();
            }

            BlasterManager.singleton().shutdown();

            _logger.close();
            _CceipManager.stopCCE();
            _logger = null;

            // Last: `onPause` has already unregistered the receiver, so this throws and must not
            // skip the steps above.
            cordova.getContext().unregisterReceiver(mReceiver);
        } catch(Exception ex){
            Log.e(TAG, ex.toString());
        }
        
		// Run in its own try, so the base class teardown still happens when any step above throws.
		try {
			super.onDestroy();
		} catch(Exception ex){
            Log.e(TAG, ex.toString());
		}
	}
    
    // This method is triggered when the plugin is loaded,
    // every time it has to be attached to a WebView that
    // calls it for some reason.
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        this.cordova = cordova;
        final Context context = cordova.getActivity();

        // Created before anything else runs because nearly every other method writes to _logger
        // and would throw on null.
        _logger = Logger.initInstance(context);
        _CceipManager = new CCEIPManager(context);
        _CceipManager.startCCE();
        _closed = false;

        // From here on BLE connection changes arrive in connectionStatusChanged; they are only
        // forwarded once the web layer has registered a callback.
        BLEManager.instance(context).registerConnectionStatusCallback(this);

        // Location is asked for up front; on API 23 and later the request only happens when the
        // permission is missing.
        requestPermissionIfMissing(locationPermissions[0], REQUEST_LOCATION_PERMISSION);

        // The storage permission is only requested up to API 30 (R).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            requestPermissionIfMissing(storagePermissions[0], REQUEST_STORAGE_PERMISSION);
        }

        // Started before any blast request can arrive, since blast, blastMacros and sendOSMTestKey
        // queue commands on it without checking that it runs.
        _IRActionManager = IRActionManager.getSingleton();
        _IRActionManager.startManager();

        // Prepares the key charts that getKeyMaps returns.
        KeyChartManager.init();

        initDeviceInfo(context);

        // Covers the first foreground period; after that onPause and onResume unregister and
        // register the same receiver.
        context.registerReceiver(mReceiver, new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Makes sure Bluetooth can be used. On API 31 and later it checks the runtime permissions
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN; up to API 30 it checks BLUETOOTH and BLUETOOTH_ADMIN,
     * and only the first two entries of the array are ever checked. If the adapter is off and both
     * are granted it opens the system enable-Bluetooth prompt; if either is missing it requests
     * the whole array with request code 0. With the adapter on it only asks when one is missing,
     * and with no adapter it does nothing. Exceptions are logged and swallowed.
     */
    public void  requestBluetoothPermission() {
        try {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();// 获取本地BT适配器
            String permissionArr[] = { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE };
            if (bluetoothAdapter != null) {
                boolean enabled =  bluetoothAdapter.isEnabled();//蓝牙有没有开启
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    permissionArr = new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN };
                }

                if (!enabled){// 蓝牙没有打开
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (ActivityCompat.checkSelfPermission(this.cordova.getContext(), permissionArr[0]) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this.cordova.getContext(), permissionArr[1]) == PackageManager.PERMISSION_GRANTED) {
                        this.cordova.getActivity().startActivity(intent);//蓝牙没有打开
                    } else {
                        PermissionHelper.requestPermissions(this, 0, permissionArr);//蓝牙没有打开
                    }
                }else if (ActivityCompat.checkSelfPermission(this.cordova.getContext(), permissionArr[0]) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this.cordova.getContext(), permissionArr[1]) != PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.requestPermissions(this, 0, permissionArr);//蓝牙没有权限
                }
            }
        } catch (Exception x) {
            Log.e(TAG, x.toString());
        }
    }
    
    /**
     * Dispatches a web-layer action by name. Handlers reply through callbackContext themselves,
     * often later from a pool thread, and their boolean results are ignored: execute returns true
     * for any known action and false for an unknown one, which Cordova reports to the caller as an
     * invalid action. An exception from a handler, such as a JSONException from a missing
     * argument, is logged and sent as an error reply, and false is returned.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        _logger.error("execute action = " + action);
        try {
            if (action.equals("getSysInfo")){
                getSysInfo(args, callbackContext);
            }else if (action.equals("getBlasters")){
                getBlasters(args, callbackContext);
            }else if (action.equals("hasIrEmitter")){
                // Answered inline; hasIrEmitter always returns false, so this reply is always
                // result false.
                try {
                    JSONObject result = new JSONObject();
                    result.put("result", hasIrEmitter());
                    callbackContext.success(result);
                } catch(Exception ex){
                    _logger.error(ex.toString());
                }
            }else if (action.equals("transmit")){
                transmit(args, callbackContext);
            }else if (action.equals("loadCodeset")){
                loadCodeset(args, callbackContext);
            }else if (action.equals("getKeyMaps")){
                getKeyMaps(args, callbackContext);
            }else if (action.equals("blast")){
                blast(args, callbackContext);
            }else if (action.equals("blastMacros")){
                blastMacros(args, callbackContext);
            }else if (action.equals("getUserId")){
                getUserId(args, callbackContext);
            }else if (action.equals("getISOFA8laster")){
                getISOFA8Blaster(args, callbackContext);
            }else if (action.equals("startIPDiscovery")){
                startIPDiscovery(args, callbackContext);
            }else if (action.equals("selectBlaster")){
                selectBlaster(args, callbackContext);
            }else if (action.equals("findRemote")){
                findRemote(args, callbackContext);
            }else if (action.equals("registerConnectionStatus")){
                registerConnectionStatus(args, callbackContext);
            }else if (action.equals("unregisterConnectionStatus")){
                unregisterConnectionStatus(args, callbackContext);
            }else if (action.equals("getBatteryStatus")){
                getBatteryStatus(args, callbackContext);
            }else if (action.equals("uploadImage")){
                uploadFDRA(args, callbackContext);
            }else if (action.equals("setImage")){
                setFDRA(args, callbackContext);
            }else if (action.equals("getDeviceRecords")){
                getDeviceRecords(args, callbackContext);
            }else if (action.equals("addDevice")){
                addDevice(args, callbackContext);
            }else if (action.equals("deleteDevice")){
                deleteDevice(args, callbackContext);
            }else if (action.equals("sendOSMTestKey")){
                sendOSMTestKey(args, callbackContext);
            }else if (action.equals("registerProgressStatus")){
                registerProgressStatus(args, callbackContext);
            }else if (action.equals("unregisterProgressStatus")){
                unregisterProgressStatus(args, callbackContext);
            }else if (action.equals("getFirmwareVersion")){
                getFirmwareVersion(args, callbackContext);
			}else if (action.equals(API_DEBUGLOG)) {
                // The debug log action sends no reply; an absent message or a missing logger is
                // ignored.
                try {
                    if (!args.isNull(0) && _logger != null) {
                        String message = args.getString(0);
                        _logger.devDebug("### UI: " + message);
                    }
                } catch (Exception x) {
                    Log.e(TAG, x.toString());
                }
			}else if (action.equals(API_ISDEBUGMODE)){
				getIsDebugMode(args, callbackContext);
            }else{
                return false;
            }

            return true;
        }catch(Exception ex){
            if (_logger != null) _logger.error(ex.toString());
            else Log.e(TAG, ex.toString());
            callbackContext.error(ex.toString());
            return false;
        }
    }
    
    /**
     * Always replies result false; the arguments are not read.
     */
    private boolean getIsDebugMode(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("result", false);
        callbackContext.success(result);
        return true;
    }
    
    /**
     * Replies with a flat object of platform facts. uuid is the Android ID cached by
     * initDeviceInfo, so it is an empty string if that lookup failed, and Version is the app's
     * versionName or an empty string.
     */
    private boolean getSysInfo(JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean rc = false;
        JSONObject info = new JSONObject();
        try {
            info.put("Platform", "Android");
            info.put("OSVersion", android.os.Build.VERSION.RELEASE);
            info.put("Manufacture", android.os.Build.MANUFACTURER);
            info.put("Model", android.os.Build.MODEL);
            info.put("uuid", DEVICE_ANDROIDID);
            info.put("Version", getAppVersion());

            callbackContext.success(info);
            rc = true;
        } catch (Exception x) {
            _logger.error("------- getSysInfo: " + x.toString());
            callbackContext.error(x.toString());
        }

        return rc;
    }
   
    /**
     * Replies with BlasterManager's getISOFA8Blaster value as result; no lock is taken.
     */
    private boolean getISOFA8Blaster(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();
        if(BlasterManager.singleton().getISOFA8Blaster()){
            result.put("result", true);
        }else{
            result.put("result", false);
        }
        callbackContext.success(result);
        return true;
    }
    
    /**
     * Builds a user id for a blaster. Optional argument 0 is a blaster name; if it differs from
     * the current blaster's MAC and has been discovered, that blaster becomes current. The plain
     * id is name + Constants.ONLINE_APPID_DECORATION_OFASMART + appendDeviceinfo(), and result is
     * the string UeiHelper.uei_enc_id returns for its bytes. With no name, result is an empty
     * string. isOFA8 is read after any switch, so it describes the blaster now current.
     */
    private boolean getUserId(JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean rc = false;
        JSONObject result = new JSONObject();
        try {
            final String appkeyDecoration = Constants.ONLINE_APPID_DECORATION_OFASMART;
            String decorationInfo = appendDeviceinfo();
            String encData = "";
            String blasterName = "";
            //rotate select blaster
            _logger.debug("--- Select blaster decoration: " +appkeyDecoration);

            // The blaster is switched only when the name differs from the current blaster's MAC
            // address (ignoring case) and it has been discovered.
            if (!args.isNull(0)){
                blasterName = args.getString(0);
                if(BlasterManager.singleton().getCurrentBlasterMacAddress().compareToIgnoreCase(blasterName) != 0){
                    if (BlasterManager.singleton().hasBlasterDiscovered(blasterName)){
                        _logger.debug("--- Select blaster: " + blasterName+ "<-is OFA Device 8 :"+BlasterManager.singleton().getISOFA8Blaster());
                        BlasterManager.singleton().selectBlaster(blasterName);
                    }
                }
            }

            if (blasterName != null && blasterName.length() != 0){
                String plainUserId = blasterName + appkeyDecoration + decorationInfo;
                _logger.devDebug("--- User Id = " + plainUserId);
                // getBytes with no argument uses the platform default charset.
                encData = UeiHelper.uei_enc_id(plainUserId.getBytes());
                _logger.devDebug("--- Encrypted User Id = " + encData);
            }
            
            result.put("result", encData);
            result.put("isOFA8",BlasterManager.singleton().getISOFA8Blaster());
            
            callbackContext.success(result);
            rc = true;
        } catch (Exception x) {
            _logger.error("------- getSysInfo: " + x.toString());
            callbackContext.error(x.toString());
        }
        
        return rc;
    }
    
    /**
     * Turns one UPnP device found during IP discovery into a result on _IPDiscoveryCallback. A
     * device is skipped when no callback is set, when it can be excluded, when it has no location,
     * when its host was already reported this session, or when searchIPDescription finds nothing;
     * in the last case it isn't cached, so a later sighting tries again. Each result carries one
     * device as {results:[{Name, Manufacture, Brand, Model, DeviceType, Modes, MAC, MACType,
     * IPAddress, Description}]}.
     */
    private void updateDiscoveredIPDeviceUI(UPnPDevice dev, UPnPDevice[] rootDevices){
        if (_IPDiscoveryCallback == null) {
            return;
        }

        JSONArray results = new JSONArray();

        if (dev != null) {
            try {
                _logger.devDebug("UPnP Device: " + dev.getFriendlyName());
                if (dev.canBeExcluded() || dev.getLocation() == null){
                    return;
                }

                // The host of the location URL serves as the device's IP address and as the key
                // into _ipDevices.
                String ipAddress = dev.getLocation().getHost();
                IPDeviceInfo info = _ipDevices.get(ipAddress);
                if (info == null){
                    info = IPDeviceDiscovery.getInstance().searchIPDescription(dev);
                    if (info == null) {
                        return;
                    }

                    String description = dev.getDescription();
                    String macAddress = "";
                    String macType = "";
                    // MAC and interface type come from the kernel ARP cache, which only lists
                    // hosts this phone has recently exchanged packets with; without an entry both
                    // stay empty strings.
                    String macInfo[] = getMacFromArpCache(ipAddress);
                    if (macInfo != null && macInfo.length == 2){
                        macAddress = macInfo[0];
                        macType = macInfo[1];
                    }
                    
                    _logger.devDebug("UPnP URL : " + ipAddress);
                    _logger.devDebug("UPnP MAC : " + macAddress);
    
                    info.ManufactureName = dev.getManufacturer();
                    info.FriendlyName = dev.getFriendlyName();
                    info.DeviceURL = dev.getLocation().toExternalForm();
                    info.Description = description;

                    // Cached before the JSON is built, so a failure while building still marks
                    // this host as reported and it won't be sent later in this session.
                    _ipDevices.put(ipAddress, info);
    
                    _logger.debug("----- New IP Device: " + info.FriendlyName + " - " + info.ManufactureName + " - " + info.Brand + " - " +info.ModelNumber + " - " + info.Modes);
                   
                    JSONObject resultsObject = new JSONObject();
                    resultsObject.put("Name", info.FriendlyName);
                    resultsObject.put("Manufacture", info.ManufactureName);
                    resultsObject.put("Brand", info.Brand);
                    resultsObject.put("Model", info.ModelNumber);
                    resultsObject.put("DeviceType", info.DeviceType.toString());
                    resultsObject.put("Modes", info.Modes);
                    resultsObject.put("MAC", macAddress);
                    resultsObject.put("MACType", macType);
                    resultsObject.put("IPAddress", ipAddress);
                    // The UPnP description is Base64-encoded without line breaks so arbitrary XML
                    // text travels as one JSON string.
                    String encDescriptor = Base64.encodeToString(info.Description.getBytes(), Base64.NO_WRAP);
                    resultsObject.put("Description", encDescriptor);
                    
                    results.put(resultsObject);
    
                    _logger.debug("------- IP Device: " + info.FriendlyName + " - " + info.Brand+ " - " +info.DeviceType.toString());
    
                    JSONObject log = new JSONObject();
                    log.put("results", results);
                    // The same JSON also goes to Crashlytics as an info breadcrumb under the
                    // IP_Discovery tag.
                    Crashlytics.log(android.util.Log.INFO, "IP_Discovery", log.toString());
                    try {
                        _logger.debug("------- JSON : IP Devices: " + log.toString());
                    } catch (Exception x) {
                        _logger.error("startIPDiscovery error: " + x.toString());
                    }
                    
                    // Return JSON
                    if (_IPDiscoveryCallback != null) {
                        // Keeping the callback lets each newly found device arrive as another
                        // success call on the same JavaScript callback.
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, log);
                        pluginResult.setKeepCallback(true);
                        _IPDiscoveryCallback.sendPluginResult(pluginResult);
                    }
                }
            } catch (Exception x) {
                logError("updateDiscoveredIPDeviceUI Exception: " + x.toString());
            }
        }
    }
    
    // Start IP Discovery
    private boolean startIPDiscovery(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Argument 0 is true to start and false to stop. If it is missing or not a boolean,
        // getBoolean throws before the callback is stored, start stays true, and devices go to
        // whichever callback was stored earlier, if any.
        boolean start = true;
        try {
            start = args.getBoolean(0);
            _IPDiscoveryCallback = callbackContext;
        } catch (Exception x) {
            logError("startIPDiscovery error: " + x.toString());
        }
        
        if (start) {
            // Stop the current IP discovery
            try {
                IPDeviceDiscovery ipDiscovery = IPDeviceDiscovery.getInstance();
                if (ipDiscovery != null) {
                    ipDiscovery.terminate();
                }
            } catch (Exception x) {
                logError("stop IP discovery error: " + x.toString());
            }
            
            // A fresh table, so devices reported in an earlier session are reported again to the
            // new callback.
            _ipDevices = new Hashtable<String, IPDeviceInfo>();
            // The start path sends no immediate reply; every result comes from deviceFound through
            // updateDiscoveredIPDeviceUI as a kept callback.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        // initInstance is given dynamicDeviceUpdate, the listener that routes each
                        // found device to updateDiscoveredIPDeviceUI.
                        IPDeviceDiscovery ipDiscovery = IPDeviceDiscovery.initInstance(cordova.getActivity(), true, dynamicDeviceUpdate);
                        if (!ipDiscovery.isDiscovering()) {
                            _logger.debug("--- Start IP Discovery....");
                            ipDiscovery.startIPDiscovery();

                            // Blocks this pool thread for up to three minutes, less if onDestroy
                            // sets _closed, before the session is ended.
                            threadSleep(IPDISCOVERY_TIMEOUT);

                            ipDiscovery.terminate();
                        }else{
                            _logger.error("--- IP discovery has already started!");
                        }
                    } catch (Exception x) {
                        logError("startIPDiscovery error: " + x.toString());
                    }
                }
            });
        }else{
            try {
                IPDeviceDiscovery ipDiscovery = IPDeviceDiscovery.getInstance();
                if (ipDiscovery != null) {
                    ipDiscovery.terminate();
                }
                // With the callback cleared, updateDiscoveredIPDeviceUI drops any device still
                // reported after the stop.
                _IPDiscoveryCallback = null;
            } catch (Exception x) {
                logError("stop IP discovery error: " + x.toString());
            }
            callbackContext.success("success");
        }

        return true;
    }
    
    /**
     * Asks for location on a pool thread and sends no reply.
     */
    private boolean requestLocationPermission(JSONArray args, CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                requestPermissionIfMissing(locationPermissions[0], REQUEST_LOCATION_PERMISSION);
            }
         });
        return true;
    }
    
    /**
     * Lists BLE blasters. Argument 0 is the blaster type, default Constants.BlasterType.Smart, and
     * argument 1 forces a fresh scan. The work runs on a pool thread and replies success with
     * {results, status}; each result has BlasterType, BlasterProtocol, Name, Address and Id.
     * status is true only when the type was Smart, the lock was had, the plugin wasn't closed and
     * nothing threw; any other type gives an empty list with status false. A busy call gets
     * FAILEDONLOCK at once.
     */
    private boolean getBlasters(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Location is requested as a separate pool task that runs alongside the discovery below;
        // nothing waits for the user's answer.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                requestPermissionIfMissing(locationPermissions[0], REQUEST_LOCATION_PERMISSION);
            }
         });

        if (lockState()) {
            // Check lock
            int searchIRBType = Constants.BlasterType.Smart;
            boolean forceDiscovery = false;
            // A bad argument leaves its default in place rather than failing the call.
            try {
                if (!args.isNull(0)) {
                    searchIRBType = args.getInt(0);
                }
                if (!args.isNull(1)) {
                    forceDiscovery = args.getBoolean(1);
                }
            } catch (Exception x) {
                logError("GetBlasters error: " + x.toString());
            }

            final int finalSearchIRBType = searchIRBType;
            final boolean finalForceDiscovery = forceDiscovery;
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        JSONObject result = new JSONObject();
                        JSONArray results = new JSONArray();

                        boolean discoverStatus = false;
                        // Taken on the pool thread so releaseLockState in the finally below
                        // unlocks it on the same thread; if it can't be had within 3 s the reply
                        // is an empty list with status false.
                        if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                            try {
                                // Close current blaster
                                BlasterManager.singleton().close();

                                if (finalSearchIRBType == Constants.BlasterType.Smart) {
                                    _logger.debug("--- Start BLE Discovery....");
                                    BLEDiscovery bleDiscovery = BLEDiscovery.singleton();

                                    List<IpBlasterInfo> discoveredBlasters = null;
                                    List<IpBlasterInfo> cachedBlasters = BlasterManager.singleton().getIRBridges();
                                    // A scan is needed when forced, when BLE is off, when the
                                    // cache is empty, or when no cached blaster is named Smart.
                                    // Example: a cache holding one blaster named smart (case is
                                    // ignored) with BLE on and no force reuses the cache without
                                    // scanning; the same cache with BLE off still scans.
                                    boolean discoveryNeeded = finalForceDiscovery || !bleDiscovery.isBLEOn();
                                    if (!finalForceDiscovery && cachedBlasters != null && cachedBlasters.size() > 0) {
                                        // Discover again unless a cached blaster is named "Smart"
                                        boolean needRestartDiscovery = true;
                                        for( IpBlasterInfo blaster:cachedBlasters){
                                            // Null entries and empty names are skipped and can't
                                            // stop a rescan.
                                            if (blaster == null || blaster.Name.isEmpty()){
                                                continue;
                                            }
                                            _logger.debug("blaster.Name.: " + blaster.Name);
                                            if (blaster.Name.compareToIgnoreCase("Smart")==0){
                                                needRestartDiscovery = false;
                                                break;
                                            }
                                        }
                                        if(needRestartDiscovery){
                                            discoveryNeeded = true;
                                        }
                                    } else if (cachedBlasters == null || cachedBlasters.size() == 0) {
                                        _logger.debug("discoveredBlasters.size(): " + cachedBlasters);
                                        discoveryNeeded =  true;
                                    }

                                    if (discoveryNeeded) {
                                        // Bluetooth state and permissions are checked before the
                                        // scan, which is started with the name Smart.
                                        requestBluetoothPermission();
                                        // The scan only counts as started when Start succeeds and
                                        // BLE is on; it then runs for BLEDISCOVERY_TIMEOUT and is
                                        // stopped before its results are read.
                                        if (bleDiscovery.Start(cordova.getActivity(), "Smart") && bleDiscovery.isBLEOn()) {
                                            threadSleep(BLEDISCOVERY_TIMEOUT);

                                            bleDiscovery.Stop();

                                            if (!_closed) {
                                                discoveredBlasters = bleDiscovery.getDiscoveredBlasters();
                                                // After handing the scan results to BlasterManager,
                                                // the list is read back from BlasterManager, so the
                                                // reply is whatever it now holds rather than only
                                                // this scan's finds.
                                                BlasterManager.singleton().addIrBridges(discoveredBlasters);
                                                discoveredBlasters = BlasterManager.singleton().getIRBridges();
                                            }
                                        } else {
                                            _logger.debug("Falied to start BLE discovery !");
                                            if (!bleDiscovery.supportBLE()) {
                                                _logger.error("Bluetooth Low Energy is not supported!");
                                            } else if (!bleDiscovery.isBLEOn()) {
                                                _logger.error("Bluetooth Low Energy is turned off!");
                                                requestBluetoothPermission();
                                            }
                                            // A failed start leaves the list empty, yet status
                                            // still becomes true below unless the plugin has
                                            // closed.
                                            discoveredBlasters = null;
                                        }
                                    }
                                    else{
                                        discoveredBlasters = cachedBlasters;
                                    }
								
                                    // After onDestroy the reply carries no blasters and status
                                    // false.
                                    if (!_closed) {
                                        if (discoveredBlasters != null && discoveredBlasters.size() > 0) {
                                            _logger.debug("------- discovered devices: " + discoveredBlasters.size());
                                            for (IpBlasterInfo blaster : discoveredBlasters) {
                                                // Ids follow the size of _blasters. Example: with
                                                // addresses A as 1 and B as 2 stored, a result for B
                                                // keeps id 2, while a new address C gets id 3 and is
                                                // stored. Address matching here is case-sensitive.
                                                int blasterId = _blasters.size() + 1;
                                                boolean existingBlaster = false;
                                                for (Map.Entry<Integer, String> currentBlaster : _blasters.entrySet()) {
                                                    _logger.debug("------- checking Blaster Address: " + currentBlaster.getKey() + " - " + currentBlaster.getValue());
                                                    if (currentBlaster.getValue().compareTo(blaster.Address) == 0) {
                                                        existingBlaster = true;
                                                        blasterId = currentBlaster.getKey();
                                                        break;
                                                    }
                                                }
                            
                                                JSONObject ble = new JSONObject();
                                                ble.put("BlasterType", Constants.BlasterType.Smart);
                                                ble.put("BlasterProtocol", Constants.BlasterProtocol.BLE);
                                                ble.put("Name", blaster.Name);
                                                ble.put("Address", blaster.Address);
                                                ble.put("Id", blasterId);

                                                results.put(ble);
                                                _logger.debug("------- Blaster: " + blaster.Address);
                                                _logger.debug("-------        : " + blaster.MacAddress);

                                                if (!existingBlaster){
                                                    _blasters.put(blasterId, blaster.Address);

                                                    _logger.debug("Adding Blaster     : " + blaster.MacAddress);
                                                }
                                            }
                                        }

                                        discoverStatus = true;
                                    }
                                }
                            } catch (Exception x) {
                                logError("GetBlasters error: " + x.toString());
                            }
                            finally {
                                releaseLockState();
                            }
                        }
                        result.put("results", results);
                        result.put("status", discoverStatus);
                        callbackContext.success(result);
                    } catch (Exception x) {
                        logError("GetBlasters error: " + x.toString());
                    }
                    finally {
                        releaseLockFlag();
                    }
                }
            });
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }
        
        return true;
    }
    
    // Select Blaster
    private boolean selectBlaster(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Selects a blaster by address (argument 0) on the calling thread and replies {result}. It
        // first drops the current selection when the address differs, then selects only when BLE
        // is on; result is true when BlasterManager selects it. On any failure a disconnected
        // status is also pushed to the connection callback. When the flag is busy the reply is
        // FAILEDONLOCK, a disconnected status is pushed and any current selection is dropped.
        boolean rc = false;
        JSONObject result = new JSONObject();

        if (lockState()) {
            // Check lock

            try {
                // If the lock can't be had within 3 s, no reply is sent; only the flag is cleared
                // by the outer finally.
                if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    try {
                        String blasterAddress = args.getString(0);
                        _logger.debug("Blaster Id = " + blasterAddress);
                        _logger.debug("_currentSelectedBlaster Id = " + _currentSelectedBlaster);
                        // Comparison ignores case, so the same address in different case keeps the
                        // existing connection.
                        if (_currentSelectedBlaster == null || _currentSelectedBlaster.compareToIgnoreCase(blasterAddress) != 0) {
                            BlasterManager.singleton().selectBlaster("");
                            _currentSelectedBlaster = "";
                        }

                        _logger.debug("----> BLE is ON : " + BLEDiscovery.singleton().isBLEOn());
                        // Without BLE on, Bluetooth is requested instead and result is false.
                        if (blasterAddress != null && BLEDiscovery.singleton().isBLEOn()) {
                            if (BlasterManager.singleton().selectBlaster(blasterAddress)) {
                                _currentSelectedBlaster = blasterAddress;
                                _logger.debug("----> Blaster is connected : " + blasterAddress);
                                Crashlytics.log(android.util.Log.INFO, "B_Selected", blasterAddress);
                                rc = true;
                            } else {
                                _logger.debug("----> Blaster is not found:" + blasterAddress);
                                rc = false;
                            }
                        } else {
                            _logger.debug("----> No valid Blaster is found for " + blasterAddress);
                            requestBluetoothPermission();
                            rc = false;
                        }

                        result.put("result", rc);
                        callbackContext.success(result);

                        // `_lastConnectionStatus` is set to -1 so the STATE_DISCONNECTED passed
                        // next differs from it and the disconnected report is not suppressed as a
                        // repeat.
                        if (!rc) {
                            // Send disconnected
                            _lastConnectionStatus = -1;
                            connectionStatusChanged(BluetoothProfile.STATE_DISCONNECTED, "");
                        }
                    } catch (Exception ex) {
                        logError("selectBlaster error: " + ex.toString());
                    }
                    finally {
                        releaseLockState();
                    }
                }
            } catch (Exception x) {
                logError("selectBlaster error: " + x.toString());
                Crashlytics.logException(x);

                // Reached on an exception such as an interrupted tryLock: the caller gets
                // FAILEDONLOCK, the connection callback sees disconnected, and any selection is
                // dropped.
                try {
                    // Do cleanup
                    callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
                    // Send disconnected
                    _lastConnectionStatus = -1;
                    connectionStatusChanged(BluetoothProfile.STATE_DISCONNECTED, "");

                    if (_currentSelectedBlaster != null && _currentSelectedBlaster.length() > 0) {
                        BlasterManager.singleton().selectBlaster("");
                        _currentSelectedBlaster = "";
                    }
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    logError("selectBlaster error: " + ex.toString());
                }

            }
            finally {
                releaseLockFlag();
            }
        }else {
            // `_lastConnectionStatus` is set to STATE_CONNECTED before reporting STATE_DISCONNECTED
            // for the same reason: the two values must differ or the disconnected report would be
            // swallowed.
            try{
                callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
                // Send disconnected
                _lastConnectionStatus = BluetoothProfile.STATE_CONNECTED;
                connectionStatusChanged(BluetoothProfile.STATE_DISCONNECTED, "");

                if (_currentSelectedBlaster != null && _currentSelectedBlaster.length() > 0) {
                    BlasterManager.singleton().selectBlaster("");
                    _currentSelectedBlaster = "";
                }
            }catch (Exception x){
                Crashlytics.logException(x);
                logError("selectBlaster error: " + x.toString());
            }
        }
        
        return true;
    }
    
    // Load Codeset
    private boolean loadCodeset(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Downloads a codeset to a blaster. Arguments are a blaster id from getBlasters, the
        // codeset name, and required Base64 additional info. The id is mapped to an address
        // through _blasters, that blaster is selected, and BlasterManager.download must return 0
        // for result true. An unknown id or a failed select gives result false in a success reply,
        // not an error.
        boolean rc = false;
        JSONObject result = new JSONObject();

        if (lockState()) {
            try {
                if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    try {
                        int blasterId = args.getInt(0);
                        _logger.debug("Blaster Id = " + blasterId);
                        String codeset = args.getString(1);
                        _logger.debug("Codeset = " + codeset);
                        // optString yields an empty string for an absent argument, so the check
                        // below turns that into INVALIDPARAMETER naming addInfo.
                        String addInfo = args.optString(2);

                        String blasterAddress = _blasters.get(blasterId);

                        // Empty or absent additional info is answered with INVALIDPARAMETER.
                        if (addInfo == null || addInfo.length() == 0 || addInfo == "null") {
                            callbackContext.error(formatErrorResult(Constants.StatusCode.INVALIDPARAMETER, "addInfo"));
                            // The early return still runs both finally blocks, so lock and flag
                            // are released; execute ignores the false value.
                            return false;
                        }
                        byte[] additionalInfo= Base64.decode(addInfo, Base64.DEFAULT);
                        if (blasterAddress != null) {
                            if (BlasterManager.singleton().selectBlaster(blasterAddress)) {
                                int downloadResult = BlasterManager.singleton().download(codeset, additionalInfo);
                                if (downloadResult == 0) {
                                    rc = true;
                                    // Caching happens only after a successful download on a
                                    // SmartControl blaster; other blaster types never get cached
                                    // data, and each new load replaces the previous one.
                                    if (BlasterManager.singleton().getCurrentBlasterType() == BlasterType.SmartControl) {
                                        _cachedDeviceData = new CachedDeviceData(codeset, additionalInfo);
                                    }
                                } else {
                                    _logger.debug("----> failed to download codeset data");
                                }
                            } else {
                                _logger.debug("----> Blaster is not found:" + blasterAddress);
                            }
                        } else {
                            _logger.debug("----> No valid Blaster is found for " + blasterId);
                        }
                        result.put("result", rc);
                        callbackContext.success(result);
                    } catch (Exception ex) {
                        logError("loadCodeset error: " + ex.toString());
                    }
                    finally {
                        releaseLockState();
                    }
                }
            } catch (Exception x) {
                Crashlytics.logException(x);
                logError("loadCodeset error: " + x.toString());
            }
            finally {
                releaseLockFlag();
            }
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }

        return true;
    }
    
    // Blast
    private boolean blast(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Parsed before the flag is taken, so a bad argument is answered with an error and leaves
        // the flag clear.
        int blasterId = args.getInt(0);
        String codeset = args.getString(1);
        int key = args.getInt(2);
        _logger.debug("Sending IR: " + blasterId + " - " + codeset + " = " + key );

        // opMode defaults to a key click and delay to 0 when arguments 3 and 4 are null;
        // JSONArray.isNull also returns true for an index past the end, so both can simply be left
        // out.
        int opMode = Constants.BlastOperation.KeyClick;
        if (!args.isNull(3)) {
            opMode = args.getInt(3);
        }

        int delay = 0;
        if (!args.isNull(4)) {
            delay = args.getInt(4);
        }

        if (lockState()) {
            // Check lock

            try {
                if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    // Built while the lock is held; result is what addIRCommand returns, and a
                    // null command, from an unknown id or a blaster that can't be selected, gives
                    // result false.
                    IRCommand cmd = blasterIrFunction(codeset, blasterId, key, opMode, delay);
                    boolean rc = false;
                    if (cmd != null) {
                        rc = _IRActionManager.addIRCommand(cmd);
                    }
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", rc);
                        callbackContext.success(result);
                    } catch (Exception ex) {
                        _logger.error("blast error: " + ex.toString());
                    }
                    finally {
                        releaseLockState();
                    }
                }else{
                    callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
                }
            } catch (InterruptedException x) {
                x.printStackTrace();
                Crashlytics.logException(x);
                logError("tryLock failed: " + x.toString());
            }
            finally {
                releaseLockFlag();
            }
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }
        
        return true;
    }
    
    // Blast Marcos
    private boolean blastMacros(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();
        // Parsed before the flag is taken, so a bad id or list is answered with an error and leaves
        // the flag clear.
        int blasterId = args.getInt(0);
        _logger.debug("Blaster Id = " + blasterId);
        JSONArray macros = args.getJSONArray(1);

        if (lockState()) {
            // Check lock

            if (macros != null && macros.length() > 0) {
                _logger.debug("----> Macro Count: " + macros.length());

                // Each macro is an object with Codeset, Id (the key) and optional Delay, default
                // Constants.MACRODELAY. Null or unparsable entries are skipped, entries whose
                // blaster can't be selected are dropped by blasterIrFunction, and the rest are
                // queued as one list. The reply is result true in every case. Only the busy flag
                // guards this path; _objLockAccess is not taken.
                List<KeyMacro> allMacros = new ArrayList<KeyMacro>();

                for (int i = 0; i < macros.length(); i++) {
                    if (macros.isNull(i)) {
                        continue;
                    }

                    try {
                        JSONObject macro = macros.getJSONObject(i);

                        KeyMacro keymacro = new KeyMacro();
                        keymacro.BlasterId = blasterId;
                        keymacro.Codeset = macro.getString("Codeset");
                        keymacro.KeyId = macro.getInt("Id");

                        if (!macro.isNull("Delay")) {
                            keymacro.Delay = macro.getInt("Delay");
                        } else {
                            keymacro.Delay = Constants.MACRODELAY;
                        }

                        allMacros.add(keymacro);
                    } catch (Exception x) {
                        logError("Parsing Macro error: " + x.toString());
                    }
                }

                try {
                    List<IRCommand> cmList = new ArrayList<IRCommand>();
                    for (KeyMacro macro : allMacros) {
                        _logger.debug("sending Macro: " + macro.Codeset + " - " + macro.KeyId);

                        // Every macro goes out as a key click, and blasterIrFunction selects the
                        // blaster again for each entry.
                        IRCommand cmd = blasterIrFunction(macro.Codeset, macro.BlasterId, macro.KeyId,  Constants.BlastOperation.KeyClick, macro.Delay);
                        if (cmd != null) {
                            cmList.add(cmd);
                        }
                    }

                    _IRActionManager.addIRCommandList(cmList);
                } catch (Exception x) {
                    logError("blast macro error: " + x.toString());
                }
            }

            result.put("result", true);
            callbackContext.success(result);

            // Only the flag is cleared because the access lock was never taken on this path.
            releaseLockFlag();
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }
        
        return true;
    }

    // **** Transmit is no long supported !****
    private boolean transmit(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Answers the transmit action with result false in every case; the arguments are not read.
        boolean rc = false;
        JSONObject result = new JSONObject();
        _logger.debug("ConsumerIRManager is not supported!");

        result.put("result", rc);
        callbackContext.success(result);
        
        return true;
    }
    
    // Get Key Maps
    private boolean getKeyMaps(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Replies success with the same mapped key chart from KeyChartManager whatever the
        // arguments; blaster id and codeset are read only for logging. If either argument is bad
        // the exception is logged and results is an empty array. No lock is used.
        JSONObject result = new JSONObject();
        JSONArray codesetKeys = new JSONArray();

        try {
            int blasterId = args.getInt(0);
            _logger.debug("Blaster Id = " + blasterId);
            String codeset = args.getString(1);
            _logger.debug("Codeset = " + codeset);
            codesetKeys = KeyChartManager.getOFAMappedKeyChart();
        } catch (Exception x) {
            x.printStackTrace();
            logError("tryLock failed: " + x.toString());
        }
        finally {
            try{
                result.put("results", codesetKeys);
                callbackContext.success(result);
            }catch (Exception x) {
                logError("getKeyMaps error: " + x.toString());
            }
        }

        
        return true;
    }

    // Find Remote
    private boolean findRemote(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Argument 0 is a timeout passed unchanged to BlasterManager.findRemote, 0 when absent.
        // The search runs on a pool thread and replies success with result, which is false on lock
        // timeout or exception.
        int timeout = 0;
        if (!args.isNull(0)) {
            timeout = args.getInt(0);
        }

        if (lockState()){
            // Check lock

            final int timeoutValue = timeout;
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    boolean rc = false;
                    JSONObject result = new JSONObject();
                    try {
                        if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                            try{
                                rc = BlasterManager.singleton().findRemote(timeoutValue);
                            }catch (Exception ex){
                                ex.printStackTrace();
                                _logger.error("findRemote error: " + ex.toString());
                            }
                        }
                    } catch (Exception x) {
                        logError("findRemote error: " + x.toString());
                    } finally {
                        try{
                            result.put("result", rc);
                            callbackContext.success(result);
                        }catch (Exception ex){
                            ex.printStackTrace();
                            _logger.error("findRemote error: " + ex.toString());
                        }
                        // Runs whether or not tryLock succeeded; when it didn't, the unlock inside
                        // releaseLockState throws, is caught and logged there, and the flag is
                        // still cleared.
                        releaseLockState();
                    }
                }
            });
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }

        return true;
    }

    /**
     * Long-lived callbacks kept by the register methods and startIPDiscovery; results sent on them
     * set keepCallback so the JavaScript side can receive many.
     */
    private CallbackContext _deviceConnectionStatusCallback         = null;
    private CallbackContext _IPDiscoveryCallback    = null;
    private CallbackContext _progressStatusCallback                         = null;
    
    /**
     * Last status sent to the connection callback, used to suppress repeats; -1 matches no
     * BluetoothProfile state, so the next status after a reset is always sent.
     */
    private int _lastConnectionStatus                                                       = -1;
    
    // Register Connecton Status
    private boolean registerConnectionStatus(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Sends no reply now; later statuses arrive on this callback. A second registration
        // replaces the first, which then receives nothing more.
        _deviceConnectionStatusCallback = callbackContext;
        return true;
    }
    
    // UnRegister Connecton Status
    private boolean unregisterConnectionStatus(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The unregister call itself gets no reply.
        _deviceConnectionStatusCallback = null;
        return true;
    }

    // Register Firmware Updates callback
    private boolean registerProgressStatus(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Receives progress and completion from _firmwareUpdatesCallback while uploadFDRA runs.
        _progressStatusCallback = callbackContext;
        return true;
    }
    
    // Unregister Firmware Updates callback
    private boolean unregisterProgressStatus(JSONArray args, CallbackContext callbackContext) throws JSONException {
        _progressStatusCallback = null;
        return true;
    }
    
    // Get Battery Status
    private boolean getBatteryStatus(JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Runs on the calling thread and replies with BlasterManager's battery status as the
        // success payload; it is fetched twice, once for the Crashlytics breadcrumb and once for
        // the reply. On lock timeout the reply is FAILEDONLOCK, and releaseLockState in the
        // finally clears the flag either way.
        if (lockState()) {
            // Check lock

            try {
                if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    try {
                        Crashlytics.log(android.util.Log.INFO, "B_BT_LEVEL", BlasterManager.singleton().getBatteryStatus().toString());
                        callbackContext.success(BlasterManager.singleton().getBatteryStatus());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        _logger.error("getBatteryStatus error: " + ex.toString());
                    }
                }else{
                    callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
                }
            } catch (InterruptedException x) {
                x.printStackTrace();
                _logger.error("tryLock failed: " + x.toString());
            }
            finally {
                releaseLockState();
            }
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }
        
        return true;
    }
    
    // Upload FDRA
    private boolean uploadFDRA(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Reads the firmware image from the current blaster on a pool thread and replies with it
        // as packets. _firmwareUpdatesCallback is registered for the duration so progress reaches
        // _progressStatusCallback. A null or empty image gives an empty object with no results
        // key.
        if (lockState()) {
            // Check lock

            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                            try {
                                BlasterManager.singleton().registerFirmwareUpdateCallback(_firmwareUpdatesCallback);
                                byte[] imageBinary = BlasterManager.singleton().uploadFDRA();
                                JSONArray results = new JSONArray();
                                if (imageBinary != null) {
                                    // FDRA packets
                                    // The image is split into whole 531-byte packets, each
                                    // Base64-encoded. Example: 1100 bytes give 2 packets; the last
                                    // 38 bytes are not sent.
                                    int count = imageBinary.length / Constants.FDRAIMAGE_SECTIONSIZE;
                                    int readCount = 0;

                                    for (int i = 0; i < count; i++) {
                                        byte[] buffer = new byte[Constants.FDRAIMAGE_SECTIONSIZE];
                                        System.arraycopy(imageBinary, readCount, buffer, 0, Constants.FDRAIMAGE_SECTIONSIZE);
                                        readCount += Constants.FDRAIMAGE_SECTIONSIZE;

                                        JSONObject item = new JSONObject();
                                        item.put("packet", Base64.encodeToString(buffer, Base64.DEFAULT));
                                        results.put(item);
                                    }
                                }
                                JSONObject result = new JSONObject();
                                if (imageBinary != null && imageBinary.length > 0) {
                                    result.put("results", results);
                                }
                                callbackContext.success(result);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                _logger.error("uploadFDRA error: " + ex.toString());
                            } finally {
                                // Unregistered in the finally so a failed read leaves no progress
                                // callback attached in BlasterManager.
                                BlasterManager.singleton().unRegisterFirmwareUpdateCallback();
                            }
                        }
                    } catch (InterruptedException x) {
                        x.printStackTrace();
                        Crashlytics.logException(x);
                        logError("tryLock failed: " + x.toString());
                    }
                    finally {
                        releaseLockState();
                    }
                }
            });
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }

        return true;
    }
    
    // Set FDRA
    private boolean setFDRA(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (lockState()) {
            // Check lock

            String data = null;
            final byte[] image;

            if (!args.isNull(0)) {
                data = args.getString(0);
            }

            // Text of 1024 characters or fewer counts as no image, and setFDRA is then called with
            // null. Example: a 1000-character string sends null; a 1400-character one is
            // Base64-decoded to about 1050 bytes.
            if (data == null || data.length() <= 1024) {
                image = null;
            } else {
                image = Base64.decode(data, Base64.DEFAULT);
            }

            // Only a missing argument is rejected; short text still reaches the blaster as a null
            // image.
            if (data != null) {        
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        try {
                            if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                                try {
                                    boolean rc = BlasterManager.singleton().setFDRA(image);
                                    JSONObject result = new JSONObject();
                                    result.put("result", rc);
                                    callbackContext.success(result);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    _logger.error("setFDRA error: " + ex.toString());
                                }
                            }
                        } catch (InterruptedException x) {
                            x.printStackTrace();
                            logError("tryLock failed: " + x.toString());
                        }
                        finally {
                            releaseLockState();
                        }
                    }
                });
            }else {
                // The access lock isn't held here; the unlock inside releaseLockState throws and
                // is caught, and the flag is cleared.
                releaseLockState();
                _logger.error("No valid input data for FDRA!");
                callbackContext.error(formatErrorResult(Constants.StatusCode.INVALIDPARAMETER, null));
            }
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }
        
        return true;
    }
    
    // Get Device records
    private boolean getDeviceRecords(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Reads the blaster's mode setup records on a pool thread and replies success with
        // results, status and isOFA8. Each record has Index (its 0-based position), DeviceLabel,
        // Code and Modes. status is true only when the list came back non-null before shutdown; a
        // lock timeout, an exception or a null list gives an empty results array with status
        // false.
        if (lockState()) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    JSONObject result = new JSONObject();
                    JSONArray deviceRecords = new JSONArray();
                    _logger.debug("----> getDeviceRecords ");
                    boolean status = false;
                    try {
                        if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                            try {
                                List<IRDevice> devices = BlasterManager.singleton().getModeSetupRecords();
                                if (!_closed && devices != null) {
                                    status = true;
                                    int index = 0;
                                    for (IRDevice dev : devices) {
                                        JSONObject record = new JSONObject();
                                        record.put("Index", index++);
                                        record.put("DeviceLabel", dev.DeviceTypeName);
                                        record.put("Code", dev.CodesetNumber);
                                        record.put("Modes", dev.DeviceModes);

                                        deviceRecords.put(record);

                                        _logger.debug("----> Device: " + dev.DeviceTypeName + " - " + dev.CodesetNumber + " - " + dev.DeviceModes);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                _logger.error("getDeviceRecords error: " + ex.toString());
                            }
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                        logError("getDeviceRecords error: " + x.toString());
                    }
                    finally {
                        try {
                            result.put("results", deviceRecords);
                            result.put("status", status);
                            result.put("isOFA8",BlasterManager.singleton().getISOFA8Blaster());
                            Crashlytics.log(android.util.Log.INFO, "Device_Record", result.toString());
                            callbackContext.success(result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            logError("getDeviceRecords error: " + ex.toString());
                        }
                        releaseLockState();
                    }
                }
            });
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }
        
        return true;
    }

    // ****************************************** SEND OSMTEST KEY ******************************************
    private boolean sendOSMTestKey(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Parsed before the flag is taken, so a bad key is answered with an error and leaves the
        // flag clear.
        JSONObject result = new JSONObject();
        String codeset = args.getString(0);
        _logger.debug("Codeset = " + codeset);
        int key = args.getInt(1);
        _logger.debug("Key Id = " + codeset);

        // Argument 2 must be present; getString throws otherwise, and execute turns that into an
        // error reply.
        String addInfo = args.getString(2);

        if (lockState()) {
            // Check lock

            boolean rc = false;
            // The codeset name must be exactly Constants.CODESETSTRINGLENGTH characters long; any
            // other length gives INVALIDPARAMETER naming codeset.
            if (codeset != null && codeset.length() == Constants.CODESETSTRINGLENGTH) {
                // Uses the blaster last selected or reported; if its address isn't in _blasters
                // the id is 0, blasterIrFunction finds no blaster, and result is false.
                int blasterId = getBlasterId(_currentSelectedBlaster);
                _logger.debug("Blaster Id = " + blasterId);

                // Get codeset binary
                byte[] codesetData = null;
                // Additional info is Base64 codeset binary; when it is absent codesetData stays
                // null.
                if (addInfo != null && addInfo.length() > 0 && addInfo != "null") {
                    codesetData = Base64.decode(addInfo, Base64.DEFAULT);
                }

                IRCommand cmd = blasterIrFunction(codeset, blasterId, key, Constants.BlastOperation.KeyClick, Constants.MACRODELAY);
                if (cmd != null) {
                    // Overwrites any cached SmartControl data attached by blasterIrFunction, so a
                    // test key sent without additional info carries no codeset binary.
                    cmd.CodesetData = codesetData;
                    cmd.OperationMode = Constants.BlastOperation.KeyClick;

                    _IRActionManager.addIRCommand(cmd);
                    rc = true;
                }else{
                    _logger.debug("--- Failed to create ID Command");
                }

                result.put("result", rc);
                callbackContext.success(result);
            }else {
                callbackContext.error(formatErrorResult(Constants.StatusCode.INVALIDPARAMETER,"codeset"));
            }

            // Only the flag was taken, so only the flag is cleared.
            releaseLockFlag();
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }

        return true;
    }
    
    // Get installed firmware version
    private boolean getFirmwareVersion(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Takes no lock: replies {version} with BlasterManager's version as it stands.
        JSONObject result = new JSONObject();
        result.put("version", BlasterManager.singleton().getVersion());
        callbackContext.success(result);
        return true;
    }
    
    // Add device
    private boolean addDevice(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Stores a codeset in one of the blaster's device slots. Argument 0 is the slot, argument
        // 1 the codeset name (empty when null), argument 2 optional Base64 codeset data decoded to
        // bytes. A valid call runs addDeviceCodeset on a pool thread and replies {result}; an
        // exception inside it gives result false.
        if (lockState()) {
            // Check lock

            int deviceIndex = -1;
            String codesetName = "";
            String deviceCodeData = null;
            byte[] bData = null;

            // Parsing parameters
            if (!args.isNull(0)) {
                // optInt falls back to -1 for text that isn't a number, which the range check
                // below then rejects.
                deviceIndex = args.optInt(0, -1);
                _logger.error("addDevice Index = " + deviceIndex);
            }

            if (!args.isNull(1)) {
                codesetName = args.getString(1);
                _logger.error("addDevice code = " + codesetName);
            }

            if (!args.isNull(2)) {
                deviceCodeData = args.getString(2);
                if (deviceCodeData != null && deviceCodeData.length() > 0 && deviceCodeData != "null") {
                    _logger.error("addDevice data = " + deviceCodeData);
                    bData = Base64.decode(deviceCodeData, Base64.DEFAULT);
                }
            }

            // Now validate them
            if (deviceIndex >= 0 && deviceIndex < 8) {
                // Valid device slots are 0 through 7. Out-of-range, missing or non-numeric indexes
                // clear the flag and reply INVALIDPARAMETER.
                final int finalDeviceIndex = deviceIndex;
                final String finalCodesetName = codesetName;
                final byte[] codesetData = bData;
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        try {
                            // If the lock isn't free within 3 s, no reply is sent; the finally
                            // still clears the flag.
                            if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                                JSONObject result = new JSONObject();
                                boolean rc = false;
                                try {
                                     rc = BlasterManager.singleton().addDeviceCodeset(finalDeviceIndex, finalCodesetName, codesetData);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    _logger.error("addDevice error: " + ex.toString());
                                }

                                result.put("result", rc);
                                callbackContext.success(result);
                            }
                        } catch (Exception x) {
                            x.printStackTrace();
                            logError("addDevice error: " + x.toString());
                        }
                        finally {
                            releaseLockState();
                        }
                    }
                });
            }else {
                releaseLockFlag();
                callbackContext.error(formatErrorResult(Constants.StatusCode.INVALIDPARAMETER, null));
            }
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }
        
        return true;
    }
    
    // Delete Device
    private boolean deleteDevice(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Clears one device slot, 0 through 7 from argument 0, on a pool thread and replies
        // {result}; any other index clears the flag and replies INVALIDPARAMETER.
        if(lockState()) {
            // Check lock

            int deviceIndex = -1;

            // Parsing parameters
            if (!args.isNull(0)) {
                deviceIndex = args.optInt(0, -1);
            }

            if (deviceIndex >= 0 && deviceIndex < 8) {
                final int finalDeviceIndex = deviceIndex;
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        try {
                            if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                                JSONObject result = new JSONObject();
                                boolean rc = false;
                                try {
                                    rc = BlasterManager.singleton().deleteDevice(finalDeviceIndex);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    _logger.error("deleteDevice error: " + ex.toString());
                                }
                                result.put("result", rc);
                                callbackContext.success(result);
                            }
                        } catch (Exception x) {
                            x.printStackTrace();
                            logError("deleteDevice error: " + x.toString());
                        }
                        finally {
                            releaseLockState();
                        }
                    }
                });
            }else {
                releaseLockFlag();
                callbackContext.error(formatErrorResult(Constants.StatusCode.INVALIDPARAMETER, null));
            }
        }else {
            callbackContext.error(formatErrorResult(Constants.StatusCode.FAILEDONLOCK, null));
        }
        
        return true;
    }

    // Format result
    private JSONObject formatErrorResult(Constants.StatusCode error, String info) {
        // Builds the error payload {error: numeric code, message}. The message is the status
        // code's text, followed by a colon, a space and info when info is non-empty; for example
        // INVALIDPARAMETER with info codeset gives that code's text followed by ': codeset'.
        String errorMessage = error.getString();
        if (info != null && info.length() > 0) {
            errorMessage += ": " + info;
        }

        JSONObject result = new JSONObject();
        try {
            result.put("error", error.getValue());
            result.put("message", errorMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
            logError("formatErrorResult error: " + ex.toString());
        }

        return result;
    }
    
    // Local methods
    
    
    private int getBlasterId(String blasterAddress) {
        // Reverse lookup in _blasters ignoring case; returns the first matching id in ascending
        // order, or 0 when the address isn't stored, an id getBlasters never assigns.
        _logger.debug("getBlasterId: " + blasterAddress);

        int blasterId = 0;
        if (_blasters != null){
            for (Map.Entry<Integer, String> blaster : _blasters.entrySet()) {
                if (blaster.getValue().compareToIgnoreCase(blasterAddress) == 0){
                    blasterId = blaster.getKey();
                    _logger.debug("getBlasterId = " + blasterId);
                    break;
                }
            }
        }
        
        return blasterId;
    }

    /**
     * Builds one IRCommand for a key on the blaster with the given id, or returns null when the id
     * is unknown or the blaster can't be selected. Selecting is a side effect: that blaster
     * becomes BlasterManager's current blaster, which the command then carries along with the
     * given delay.
     */
    private IRCommand blasterIrFunction(String codeset, int blasterId, int key, int opMode, int delay) {

        _logger.debug("Blasting IR: " + codeset + "-" + key + "-" + opMode + "-" + delay);

        IRCommand cmd = null;
        String blasterAddress = _blasters.get(blasterId);
        if (blasterAddress != null) {
            if (BlasterManager.singleton().selectBlaster(blasterAddress)) {
                cmd = new IRCommand(codeset, key, opMode, BlasterManager.singleton().getCurrentBlaster());
                cmd.Delay = delay;

                if(BlasterManager.singleton().getCurrentBlasterType() == BlasterType.SmartControl){
                    // Only for SmartControl blasters, attach the cached codeset binary
                    if (_cachedDeviceData != null && _cachedDeviceData.Codeset.compareTo(codeset) ==0){
                        cmd.CodesetData = _cachedDeviceData.CodesetData;
                    }
                }
            } else {
                _logger.debug("----> Blaster is not found:" + blasterAddress);
            }
        } else {
            _logger.debug("----> No valid IR blaster:");
        }

        return cmd;
    }

    /**
     * Returns the first device in _devices whose codeset matches exactly and whose blaster type
     * equals the given one, or null when none does.
     */
    private IRDevice findDevice(String codeset, int blasterType){
        IRDevice currentDevice = null;

        if (_devices != null) {
            for (IRDevice device : _devices) {
                _logger.debug("----> Check Device: " + device.Codeset + " - " + device.BlasterType);
                if (device.Codeset.compareTo(codeset) == 0 && device.BlasterType == blasterType) {
                    currentDevice = device;
                    break;
                }
            }
        }

        return currentDevice;
    }    
    
    /**
     * Runs a BLE scan with the name Smart on a pool thread and only hands the results to
     * BlasterManager; unlike getBlasters it sends no reply, assigns no ids and uses neither the
     * flag nor the lock.
     */
    private void discoverIRBlasters() {  
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    _logger.debug("--- Start BLE Discovery....");
                    BLEDiscovery bleDiscovery = BLEDiscovery.singleton();
                    if (bleDiscovery.Start(cordova.getActivity(), "Smart")) {
                        threadSleep(BLEDISCOVERY_TIMEOUT);

                        bleDiscovery.Stop();
                        if (!_closed) {
                            List<IpBlasterInfo> discoveredBlasters = bleDiscovery.getDiscoveredBlasters();
                            BlasterManager.singleton().addIrBridges(discoveredBlasters);
                            if (discoveredBlasters != null) {
                                _logger.debug("BLE blasters discovered: " + discoveredBlasters.size());
                            } else {
                                _logger.debug("No BLE blasters discovered!");
                            }
                        }
                    } else {
                        _logger.debug("Falied to start BLE discovery !");
                        if (!bleDiscovery.supportBLE()) {
                            _logger.error("Bluetooth Low Energy is not supported!");
                        } else if (!bleDiscovery.isBLEOn()) {
                            _logger.error("Bluetooth Low Energy is turned off!");
                        }
                    }
                } catch (Exception x) {
                    logError("GetBlasters error: " + x.toString());
                }
            }
        });
    }

    // BroadcastReceiver for Bluetooth adapter state changes
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // On any adapter state change, including turning on, a disconnected status with an empty
        // address is pushed, which also clears the current selection through
        // connectionStatusChanged. When the adapter turns off Bluetooth is requested again; when
        // it comes on while a permission dialog is built, the builder's view is cleared.
        @Override
        public void onReceive( Context context, Intent intent ) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {

                connectionStatusChanged(BluetoothProfile.STATE_DISCONNECTED, "");

                // getIntExtra falls back to -1 when the state extra is missing, which matches
                // neither branch.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        == BluetoothAdapter.STATE_OFF) {
                    requestBluetoothPermission();
                }else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        == BluetoothAdapter.STATE_ON &&
                        alertDialogBuilder != null){
                    alertDialogBuilder.setView(null);
                }
            }
        }
    };

    /**
     * Listener handed to IPDeviceDiscovery.initInstance; only deviceFound acts, forwarding each
     * non-null device to updateDiscoveredIPDeviceUI, while the other events are only logged.
     */
    private DeviceDiscoveryEventListener dynamicDeviceUpdate = new DeviceDiscoveryEventListener() {
        public void discoveryStarted() {
            Logger.singleton().debug("[IR] Discovery started");
        }

        public void discoveryStopped() {
            Logger.singleton().debug("[IR]  Discovery stopped");
        }

        public void deviceFound(UPnPDevice device, UPnPDevice[] list) {
            Logger.singleton().debug("[IR] deviceFound");

            if (device != null) {
                Logger.singleton().debug("[IR] Discovery deviceFound: " + device.getFriendlyName());
                updateDiscoveredIPDeviceUI(device, list);
            }
        }

        public void deviceUpdated(UPnPDevice device, UPnPDevice[] list) {
            Logger.singleton().debug("[IR] deviceUpdated");

            if (device != null) {
                Logger.singleton().debug("[IR] Discovery deviceUpdated: " + device.getFriendlyName());
            }
        }

        public void deviceRemoved(UPnPDevice device, UPnPDevice[] list ) {
            if (device != null) {
                Logger.singleton().debug("[IR] Discovery deviceRemoved: " + device.getFriendlyName());
            }
        }
    };
    
    
    // Call back
    private IFirmwareUpdateCallback _firmwareUpdatesCallback = new IFirmwareUpdateCallback(){
        // Forwards each progress value to _progressStatusCallback as {progress, result: true},
        // keeping the callback open; progress with no registered callback is dropped.
        @Override
        public void updateProgress(int progress) {
            if (_progressStatusCallback != null){
                try {
                    JSONObject result = new JSONObject();
                    result.put("progress", progress);
                    result.put("result", true);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                    pluginResult.setKeepCallback(true);
                    _progressStatusCallback.sendPluginResult(pluginResult);
                    Logger.singleton().debug("--- updateProgress: " + progress);
                } catch (Exception x) {
                    logError("--- updateProgress: " + x.toString());
                }
            }
        }
        // Sends a final progress of 100, with result true only for status 0; the callback stays
        // open for later transfers.
        @Override
        public void updateFinished(int status) {
            boolean rc = false;
            if (_progressStatusCallback != null){
                try {
                    if (status == 0) {
                        rc = true;
                    }

                    JSONObject result = new JSONObject();
                    result.put("progress", 100);
                    result.put("result", rc);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                    pluginResult.setKeepCallback(true);
                    _progressStatusCallback.sendPluginResult(pluginResult);
                    Logger.singleton().debug("--- updateFinished: " + rc);
                } catch (Exception x) {
                    logError("--- updateProgress: " + x.toString());
                }
            }
        }
    };
    
    //********************************* Device Connection states callback
    @Override
    public void connectionStatusChanged(int status, String address) {
        // Called by BLEManager and by this class. With no registered callback it does nothing at
        // all, not even updating _currentSelectedBlaster.
        if (_deviceConnectionStatusCallback != null){
            boolean connected = false;
            Logger.singleton().devDebug("--- connectionStatusChanged: " + address + " - " + status);

            // A repeated status for the blaster already current is suppressed. The one exception
            // is Bluetooth being off: then a single disconnected report is sent and
            // `_lastConnectionStatus` becomes STATE_DISCONNECTED, so the next different status is
            // reported normally.
            if (_currentSelectedBlaster.compareToIgnoreCase(address) == 0 && status == _lastConnectionStatus){
                if (!BLEDiscovery.singleton().isBLEOn()){
                    _lastConnectionStatus = BluetoothProfile.STATE_DISCONNECTED;
                    try{
                        JSONObject result = new JSONObject();
                        result.put("status", false);
                        result.put("Address", address);
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                        pluginResult.setKeepCallback(true);
                        _deviceConnectionStatusCallback.sendPluginResult(pluginResult);
                        Logger.singleton().debug("--- connectionStatusChanged: false");

                        // Clean up the blaster connection
                        _cachedDeviceData = null;
                        BlasterManager.singleton().deviceDisconnected();
                    }catch (Exception x) {
                        logError("--- connectionStatusChanged: " + x.toString());
                    }
                }
            }else {
                // STATE_CONNECTED is reported as connected; every other value, including the
                // STATE_DISCONNECTED sent by this class, is reported as disconnected and clears
                // the cached codeset data.
                _lastConnectionStatus = status;
                if (status == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                }

                try{
                    JSONObject result = new JSONObject();
                    result.put("status", connected);
                    result.put("Address", address);
                    if (connected) {
                        // The connected report adds blaster details only when BlasterManager knows
                        // the address; Id is 0 when the address isn't in _blasters.
                        IpBlasterInfo info = BlasterManager.singleton().getBlasterInfo(address);
                        if (info != null) {
                            result.put("BlasterType", Constants.BlasterType.Smart);
                            result.put("BlasterProtocol", Constants.BlasterProtocol.BLE);
                            result.put("Name", info.Name);
                            result.put("Id", getBlasterId(address));
                        }
                    }
                    Log.d(TAG, "--- connectionStatusChanged: " + connected);
                    Log.d(TAG, "--- connectionStatusChanged: " + result.toString());
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                    pluginResult.setKeepCallback(true);
                    _deviceConnectionStatusCallback.sendPluginResult(pluginResult);

                    if (!connected) {
                        // Clean up the blaster connection
                        _cachedDeviceData = null;
                        BlasterManager.singleton().deviceDisconnected();
                    }
                  
                }catch (Exception x) {
                    logError("--- connectionStatusChanged: " + x.toString());
                }
            }
            // The reported address becomes the current blaster, so
            // `connectionStatusChanged(STATE_DISCONNECTED, "")` also clears the selection.
            _currentSelectedBlaster = address;
        }
    }
    
    //********************************** Thread	
    // Wrapper for concurrent threads
    private synchronized boolean lockState(){
        // Takes the busy flag for one request. The access lock is held only long enough to test
        // and set _isLocked, so the flag, not the lock, marks a request in progress; this method
        // and both release methods are also synchronized. Returns false when the flag is already
        // set or the lock can't be had within 3 s. Example: of two blast calls close together, the
        // first sets the flag and the second gets false and replies FAILEDONLOCK.
        boolean rc = false;
        try {
            if (_objLockAccess.tryLock(GETLOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
                try {
                    if (!_isLocked) {
                        rc = true;
                        _isLocked = true;
                    }
                }finally {
                    _objLockAccess.unlock();
                }
            }
        } catch (Exception x) {
            logError("--- lockState: " + x.toString());
        }

        if (_logger != null){
            _logger.debug("--- lockState: " + (rc ? "true":"false"));
        }

        return rc;
    }
    
    // Wrapper for concurrent threads: release the flag and the access lock
    private synchronized void releaseLockState(){
        // For paths that hold _objLockAccess: clears the flag, then unlocks. On a thread that
        // doesn't hold the lock, unlock throws IllegalMonitorStateException, which is caught and
        // logged, and the flag is still cleared.
        _isLocked = false;
        try {
            _objLockAccess.unlock();
        } catch (Exception x) {
            logError("--- lockState: " + x.toString());
        }

        if (_logger != null){
            _logger.debug("--- lock released");
        }
    }

    // Release only the flag so we will not block other threads
    private synchronized void releaseLockFlag(){
        // Used where the access lock was never taken, or was already released through
        // releaseLockState.
        _isLocked = false;
    }
    
    // Wrapper
    private void threadSleep(int timeoutMs){
        // Waits in THREAD_SLEEP steps until timeoutMs has passed or _closed is set. Example: 20000
        // ms takes about 80 steps, but after onDestroy the loop exits at its next check. An
        // interrupt is logged and waiting continues.
        long time = System.currentTimeMillis();
        while((System.currentTimeMillis() - time) < timeoutMs && !_closed) {
            try{
                Thread.sleep(THREAD_SLEEP);
            }catch(Exception ex){
                Log.e(TAG, ex.toString());
            }
        }
    }

    private int[] getTimingsTable(String table) {
        // Parses comma-separated integers, so 100,200,300 gives [100, 200, 300]. Null input gives
        // an empty array, and so does any entry that isn't a plain integer: 100, 200 fails on the
        // space before 200, and an empty string fails on its single empty entry.
        int[] timings = new int[0];

        if (table != null) {
            String separator = ",";
            String[] buffer = table.split(separator);
            try {
                if (buffer != null) {
                    timings = new int[buffer.length];
                    int i = 0;
                    for (String item : buffer) {
                        timings[i++] = Integer.parseInt(item);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                _logger.debug("FAILED getTimingsTable: " + ex.toString());
                timings = new int[0];
            }
        }

        return timings;
    }

    private void logError(String error){
        // Falls back to Android Log once onDestroy has nulled _logger; its own exceptions are
        // printed, never thrown.
        try{
            if (_logger != null) {
                _logger.error(error);
            } else {
                Log.e(TAG, error);
            }
         }catch(Exception ex){
             ex.printStackTrace();
         }
    }
    
    private boolean dumpBinary(String filePath, byte[] image) {
        // Writes the image to filePath plus .bin under the external storage root when storage is
        // mounted. Returns false only for a null or empty image, and true otherwise, even when
        // storage wasn't mounted or the write failed and was only logged.
        if (image == null || image.length <= 0){
            return false;
        }
        String state = Environment.getExternalStorageState();
        try {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try{
                    File file = new File(Environment.getExternalStorageDirectory(), filePath + ".bin");
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(image);
                    fos.close();

                    Logger.singleton().devDebug("Writing Bin to External storage folder: " + file.getAbsolutePath());
                } catch(Exception ex) {
                    ex.printStackTrace();
                    Logger.singleton().error(ex);
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
            logError(ex.toString());
        }
        return true;
    }
    
    public String appendDeviceinfo() {
        // Fills the Constants.ONLINE_DEVICE_INFO format with OS release, app version, manufacturer
        // and model, in that order; getUserId appends the result to the plain user id.
        String deviceInfo = "";
        String deviceOSVersion = android.os.Build.VERSION.RELEASE;
        
        String deviceManufacturer =android.os.Build.MANUFACTURER;
        
        String appVersion = getAppVersion();

        String deviceModel = Build.MODEL; // 获取手机型号
        deviceInfo = String.format(Constants.ONLINE_DEVICE_INFO, deviceOSVersion, appVersion,deviceManufacturer,deviceModel);
        
        Logger.singleton().devDebug("--- Device Info = " + deviceInfo);
        return deviceInfo;
    }
    
    /**
     * Handles each runtime permission result for this plugin; an empty permissions array is
     * ignored. When any permission was denied, each one is classified: a rationale available means
     * a plain denial, granted means allowed, and neither means the user chose not to be asked
     * again. Only in that last case, and only when no dialog is built yet, a dialog offers to open
     * the app's settings page.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,int[] grantResults){

        if (permissions.length == 0){
            return;
        }
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (!allGranted) {
            boolean neverAsk = false;
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        cordova.getActivity(), permission)) {
                    Log.d(TAG, "onRequestPermissionResult: denied " + permission);
                } else {
                    if (ActivityCompat.checkSelfPermission(
                            cordova.getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onRequestPermissionResult: allowed " + permission);
                    } else {
                        Log.d(TAG, "onRequestPermissionResult: set to never ask again " + permission);
                        neverAsk = true;
                    }
                }
            }

            try {
                // alertDialogBuilder also marks that a dialog was shown: Settings leaves it set,
                // so later never-ask results show no new dialog; only Cancel resets it.
                if (neverAsk && alertDialogBuilder == null) {
                    //jump to settings
                    alertDialogBuilder = new AlertDialog.Builder(
                            cordova.getActivity())
                            .setTitle("Permissions Required")
                            .setMessage(
                                    cordova.getActivity().getString(cordova.getActivity().getResources().getIdentifier(
                                            PERMISSION_MESSAGE, "string", cordova.getActivity().getPackageName())))
                            .setPositiveButton("Settings",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", cordova.getActivity().getPackageName(), null));
                                            // NEW_TASK opens the app details screen as its own
                                            // task.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            cordova.getActivity().startActivity(intent);

                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                            alertDialogBuilder = null;
                                        }
                                    }).setCancelable(true);
                    AlertDialog permissionDialog = alertDialogBuilder.create();
                    permissionDialog.show();
                }
            }catch (Exception x){
                Log.e(TAG, "onRequestPermissionResult: " + x.toString());
            }
        }
    }

    /**
     * Retries the location request after a denial while isRequestPermissionFlag is true. Trace:
     * requestPermissionIfMissing clears the flag when it asks, so a denial of that request is not
     * retried; a grant sets the flag again, and only then would a later denial retry. Other
     * request codes are ignored.
     */
    public void onLocationPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {

        if (requestCode == REQUEST_LOCATION_PERMISSION)
        {
            if (grantResults.length > 0 &&grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                isRequestPermissionFlag = true;
            }
            else
            {
                if (this.isRequestPermissionFlag == true)
                {
                    requestPermissionIfMissing(locationPermissions[0], REQUEST_LOCATION_PERMISSION);
                }
            }
        }
        
    }
    
    /**
     * On API 23 and later asks Cordova for one permission only when it isn't granted, clearing
     * isRequestPermissionFlag first; the answer comes back to onRequestPermissionResult. Below API
     * 23 permissions are granted at install and nothing happens.
     */
    public void requestPermissionIfMissing(String permission, int requestId) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[] { permission };
            if (!cordova.hasPermission(permission)) {
                isRequestPermissionFlag = false;
                cordova.requestPermissions(this, requestId, permissions);
            }
        }
    }
    
    /**
     * Fills the static Android ID and, when Wi-Fi is on, the Wi-Fi MAC address. Each lookup has
     * its own try, so a failing MAC lookup keeps the Android ID; with Wi-Fi off the MAC keeps its
     * previous value.
     */
    private void initDeviceInfo(Context context) {

        try{
            DEVICE_ANDROIDID = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            Logger.singleton().devDebug("Android ID: " + DEVICE_ANDROIDID);
        } catch(Exception ex){
            ex.printStackTrace();
            Logger.singleton().error(ex.toString());
        }
        
        
        try
        {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                DEVICE_MACADDRESS = wifi.getConnectionInfo().getMacAddress();
                Logger.singleton().debug("MAC: " + DEVICE_MACADDRESS);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            Logger.singleton().error(ex);
        }
    }
    
    /**
     * Returns the app's versionName from the package manager, or an empty string if the lookup
     * fails.
     */
    private String getAppVersion() {
        String verNumber  = "";
        try{
            PackageInfo packInfo = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), 0);
            if (packInfo != null){
                verNumber = packInfo.versionName;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        
        return verNumber;
    }
    
    // Look up the MAC address and interface type of an IP address in the ARP cache
    private static String[] getMacFromArpCache(String ip) {

        // Scans /proc/net/arp, splitting each line on runs of spaces into IP, hardware type,
        // flags, MAC, mask and device. Example: a six-column line whose first column is the given
        // IP and whose MAC is six colon-separated pairs, with device wlan0, yields [mac,
        // MAC_IP_WLAN]. The first line with a matching IP ends the scan, returning null if its MAC
        // doesn't fit; a line with other than six columns leaves the type element null. Read
        // errors give null.
        if (ip == null){
            return null;
        }

        BufferedReader br = null;
        String[] macInfo = null;

        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                String[] columns = line.split(" +");
                if (columns != null && columns.length >= 4) {
                    // Basic sanity check
                    String entryIp = columns[0];
                    if (ip.equals(entryIp)) {
                        String mac = columns[3];
                        if (mac.matches("..:..:..:..:..:..")) {
                            macInfo = new String[2];
                            macInfo[0] = mac;

                            if (columns.length == 6) {
                                String interfaceName = columns[5];
                                UEIMACType macType = UEIMACType.getMACType(interfaceName);
                                macInfo[1] = macType.toString();
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.singleton().error("getMacFromArpCache: " + ex.toString());
            macInfo = null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException x) {
                Logger.singleton().error("getMacFromArpCache: " + x.toString());
            }
        }
        
        return macInfo;
    }
    
    /**
     * Classifies a network interface name by its prefix; toString gives the type name passed to
     * the constructor, not the constant name.
     */
    private static enum UEIMACType {
        UNKNOWN("", ""),
        IP_ETH("MAC_IP_ETH",  "eth"),
        IP_WLAN("MAC_IP_WLAN", "wlan"),
        IP_LO("MAC_IP_LO", "lo"),
        BLE("MAC_BLE", "ble");

        private String _macTypeName;
        private String _netType;

        UEIMACType(String macTypeName, String netType ) {
            _macTypeName = macTypeName;
            _netType = netType;
        }

        /**
         * Lower-cases the name with a fixed locale and returns the first constant, in declaration
         * order, whose net type prefixes it. UNKNOWN is skipped because its empty prefix would
         * match every name; it is the result when nothing matches, as for rmnet0, or when the name
         * is null or empty.
         */
        public static UEIMACType getMACType(String interfaceName) {
            UEIMACType macType = UNKNOWN;
            if (interfaceName != null && interfaceName.length() > 0){
                interfaceName = interfaceName.toLowerCase(Locale.US);
                for(UEIMACType item: UEIMACType.values()){
                    if (item == UNKNOWN){
                        continue;
                    }
                    if (interfaceName.startsWith(item._netType)){
                        macType = item;
                        break;
                    }
                }
            }

            return macType;
        }
        
        @Override
        public String toString() {
            return _macTypeName;
        }
    }

    /**
     * Returns false in every case, so the hasIrEmitter action always reports no built-in emitter.
     */
    private boolean hasIrEmitter(){
        return false;
    }
    
    // Decompress gzip file
    private byte[] unzipData(byte[] gzipImage){
        // Inflates a gzip image in 4096-byte reads into one byte array. Null input, or an
        // exception while reading, such as input that isn't gzip, gives null; both input streams
        // are closed in the finally.
        byte[] bin = null;
        GZIPInputStream is = null;
        ByteArrayInputStream bs = null;

        try {
            if (gzipImage != null) {
                final int BUFFER_SIZE = 4096;
                ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE * 16);
                bs = new ByteArrayInputStream(gzipImage);
                is = new GZIPInputStream(bs);
                byte[] data = new byte[BUFFER_SIZE];
                int size = 0, total = 0;
                while ((size = is.read(data)) > 0) {
                    baos.write(data, 0, size);
                    total += size;
                }
                bin = baos.toByteArray();
                baos.close();

                _logger.debug("Ungzip size = " + total);
            }
        } catch (Exception ex) {
            _logger.debug("unzip: " + ex.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bs != null) {
                    bs.close();
                }
            } catch (Exception ex) {
                _logger.error("unzip: " + ex.toString());
            }
        }

        return bin;
    }    
    
    /**
     * Pairs a codeset name with its binary so blasterIrFunction attaches the binary only to
     * commands for that same codeset.
     */
    private class CachedDeviceData{
        public String Codeset;
        public byte[] CodesetData;

        public CachedDeviceData (String codeset, byte[] data){
            Codeset = codeset;
            CodesetData = data;
        }
    }
}
