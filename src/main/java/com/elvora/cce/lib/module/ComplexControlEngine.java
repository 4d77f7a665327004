/*
 * Wraps the native QS stack in one engine per process. It extracts the bundled database assets,
 * initializes QS with a user id and a cloud URL, starts a session whose working folder is tied to
 * the current Wi-Fi network, and switches device discovery on. QS event listeners push device,
 * status and analytics events into a bounded queue; a NotificationThread drains that queue, merges
 * devices into _cceDevices, posts numbered messages to a CCEEventHandler on its own HandlerThread,
 * and forwards events to callbacks registered per NotificationType. The usual order is
 * singleton(ctx), initialize, startCCE, startDiscovery, then stopCCE or shutdown; startCCE calls
 * initialize itself when needed. A Wi-Fi listener stops or resumes discovery as connectivity
 * changes, and Firebase sign-in supplies the user id handed to QS.
 */
package com.elvora.cce.lib.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.crash.FirebaseCrash;
import com.elvora.cce.lib.datatype.CCEConstants;
import com.elvora.cce.lib.datatype.CCEDevice;
import com.elvora.cce.lib.datatype.CCEStatus;
import com.elvora.cce.lib.datatype.DiscoveryMethod;
import com.elvora.cce.lib.datatype.NotificationType;
import com.elvora.cce.lib.interfaces.NotificationCallback;
import com.elvora.cce.lib.qs.QSCommandType;
import com.elvora.cce.lib.qs.QSEvent;
import com.elvora.cce.lib.utils.CCEEventHandler;
import com.elvora.cce.lib.utils.FileUtils;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.cce.lib.utils.QuicksetHelper;
import com.elvora.cce.lib.utils.WifiUtils;
import com.elvora.qs.QS;
import com.elvora.qs.QSLogListener;
import com.elvora.qs.datatype.Base;
import com.elvora.qs.datatype.Event;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;
import com.elvora.qs.datatype.analytics.AnalyticsEventBase;
import com.elvora.qs.datatype.primitives.QSString;
import com.elvora.qs.datatype.qse.QSDevice;
import com.elvora.qs.datatype.qse.QSStartConfig;
import com.elvora.qs.datatype.qse.events.DeviceActionEvent;
import com.elvora.qs.datatype.qse.events.DeviceAddedEvent;
import com.elvora.qs.datatype.qse.events.DeviceRemovedEvent;
import com.elvora.qs.datatype.qse.events.DeviceStatusEvent;
import com.elvora.qs.datatype.qse.events.DeviceUpdatedEvent;
import com.elvora.qs.datatype.qse.events.QSEEventBase;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.SortedMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ComplexControlEngine {

    /**
     * Discovery methods sent to QS in this order when discovery is activated and again when it is
     * deactivated, so both calls always name the same five methods.
     */
    private static final DiscoveryMethod[] DiscoveryMethods = {DiscoveryMethod.IPDISCOVERY, DiscoveryMethod.UPNPDISCOVERY, DiscoveryMethod.MDNS, DiscoveryMethod.MACDISCOVERY, DiscoveryMethod.SUBNETSCAN};
    /**
     * The one engine instance. It is created lazily by singleton(Context) and cleared by shutdown,
     * so the next singleton(ctx) call builds a new engine and unzips the assets again.
     */
    private static ComplexControlEngine _singleton = null;
    /**
     * Static, so a URL set through setWebServicesURL outlives engine instances and is read by the
     * next initialize call when it builds qs_init. shutdown(true) puts it back to the first entry
     * of QuickSetCloud_URLs.
     */
    private static String _qsCloudUrl = CCEConstants.QuickSetCloud_URLs[0];
    /**
     * Capacity of _notificationQueue. Once 1024 events are waiting, put in the QS listeners blocks
     * the delivering thread until the NotificationThread takes one.
     */
    private static final int MAX_NOTIFICATIONS = 1024;
    /**
     * Monitor the NotificationThread waits on while _isPaused is true; resumeNotificationThread
     * clears the flag and notifies it.
     */
    final Object _signalPause = new Object();
    /**
     * The NotificationThread calls notifyAll on this after each NEWDEVICEFOUND or DEVICEUPDATED
     * event, waking any thread that waits for devices to load.
     */
    final Object _signalInitLoadDevices = new Object();
    public static final long DURATION_SORTING_DEVICES = 1000 * 30;
    /**
     * Extra delay, in milliseconds, always added in syncCurrentSessionSettings on top of whatever
     * remains of MIN_DURATION_SYNC_SETTINGS.
     */
    public static final long DURATION_SYNC_SETTINGS = 1000 * 60;
    /**
     * Minimum age of a session, in milliseconds (three minutes), before the settings sync message
     * is sent.
     */
    public static final long MIN_DURATION_SYNC_SETTINGS = 1000 * 60 * 3;
    /**
     * Name passed to Context.getDir, so resources land in an app-private directory on internal
     * storage.
     */
    private static final String CCEFOLDER = "CCE";
    /**
     * Devices database inside the per-SSID IO folder; removeCachedDB deletes only this file.
     */
    public static final String CCEDEVICESDB = "discovered_devices.db";
    public static final String CCEAPPICONDB = "appicon.db";
    public static final String CCEHISTORYDB = "history.db";
    /**
     * Guards _CCEStopped and _CCEProcessingNotification, and the queue poll in the
     * NotificationThread, so start/stop flag changes and event intake do not interleave.
     */
    private final Lock _lockCCE = new ReentrantLock();
    private Context context;

    /**
     * Generic listener that only logs the event it receives; it is not queued and not among the
     * listeners handled by registerQSEvents.
     */
    QS.EventListener<Event> allEventListener = new QS.EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            try {
                logMessage("RECEIVED EVENT " + e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Parameter names for FunctionInvocation calls, grouped under the QS command that reads them.
     */
    private final class QSParameters {
        /// qs_init
        public static final String USER_ID = "user_id";
        public static final String QSCloudURL = "qs_cloud_url";
        public static final String DB_PATH = "db_path";
        /// qs_activate_discovery_method
        public static final String METHOD_NAMES = "method_names";
        /// qs_start
        public static final String CONFIG = "config";
    }

    /**
     * Asset archive extracted into the CCE folder by unzipAssets when the engine is constructed.
     */
    private static final String ASSETS_CCEDB = "cce_encoded.zip";
    public static final int INIT_LOADING_DEVICES_WAIT = 5000;
    /**
     * Interval, in milliseconds, sent with the DeviceStatusEvent subscription; it is also copied
     * to _eventingInterval to mark the subscription as active.
     */
    public static final int EVENTING_INTERVAL = 10000;
    /**
     * Directory holding the extracted assets. qs_init receives it as its DB path, and it is the
     * parent of each per-SSID folder.
     */
    private String _cceResourceFolder = "";
    /**
     * Working folder for the current network session, set by loadCachedDB. It falls back to the
     * resource folder when there is no SSID and is passed to QS in the start config.
     */
    private String _cceIOFolder = "";
    private NotificationThread _threadNotification = null;
    private List<NotificationType> _supportedNotificationTypes = null;
    /**
     * Hand-off point between QS callback threads, which are producers, and the single
     * NotificationThread, which is the consumer.
     */
    private BlockingQueue<QSEvent> _notificationQueue = new ArrayBlockingQueue<>(MAX_NOTIFICATIONS);
    /**
     * Queues added devices as NEWDEVICEFOUND. It ignores null events and events without a device,
     * and it skips devices whose type equals "RC" regardless of case.
     */
    QS.EventListener<DeviceAddedEvent> deviceAddedListener = new QS.EventListener<DeviceAddedEvent>() {
        @Override
        public void onEvent(DeviceAddedEvent e) {
            try {
                if (e != null && e.device != null) {
                    logMessage("RECEIVED DEVICE ADDED: " + e.device.id + "-  " + e.device.brand + " - " + e.device.name + "- " + e.device.to_json());
                    if (e.device.type.compareToIgnoreCase("RC") == 0) {
                        logMessage("----- Skipping RF device type!!!");
                    } else {
                        // put blocks when the queue holds 1024 events. An InterruptedException
                        // from it lands in the catch below and the event is lost.
                        if (_notificationQueue != null)
                            _notificationQueue.put(new QSEvent(e, NotificationType.NEWDEVICEFOUND));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Queues updated devices as DEVICEUPDATED. Here the "RC" check uses compareTo, so only the
     * exact upper-case type is skipped.
     */
    QS.EventListener<DeviceUpdatedEvent> deviceUpdatedListener = new QS.EventListener<DeviceUpdatedEvent>() {
        @Override
        public void onEvent(DeviceUpdatedEvent e) {
            try {
                if (e != null && e.device != null) {
                    logMessage("RECEIVED DEVICE UPDATED: " + e.device.id + "-  " + e.device.brand + " - " + e.device.name + "- " + e.device.to_json());
                    if (e.device.type.compareTo("RC") == 0) {
                        logMessage("----- Skipping RF device type!!!");
                    } else {
                        if (_notificationQueue != null)
                            _notificationQueue.put(new QSEvent(e, NotificationType.DEVICEUPDATED));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Queues removals as DEVICEAWAY without a null check. The NotificationThread then routes them
     * through processDevice like other device events.
     */
    QS.EventListener<DeviceRemovedEvent> deviceRemovedListener = new QS.EventListener<DeviceRemovedEvent>() {
        @Override
        public void onEvent(DeviceRemovedEvent e) {
            try {
                logMessage("RECEIVED DEVICE REMOVED " + e);
                if (_notificationQueue != null)
                    _notificationQueue.put(new QSEvent(e, NotificationType.DEVICEAWAY));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Queues analytics events as ANALYTICS. That type is not in _supportedNotificationTypes, so
     * sendNotification drops these events instead of passing them to callbacks.
     */
    QS.EventListener<AnalyticsEventBase> analyticsEventListener = new QS.EventListener<AnalyticsEventBase>() {
        @Override
        public void onEvent(AnalyticsEventBase e) {
            try {
                logMessage("RECEIVED ANALYTICS EVENT " + e.to_json());
                if (_notificationQueue != null)
                    _notificationQueue.put(new QSEvent(e, NotificationType.ANALYTICS));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    QS.EventListener<DeviceActionEvent> deviceActionListener = new QS.EventListener<DeviceActionEvent>() {
        @Override
        public void onEvent(DeviceActionEvent e) {
            try {
                logMessage("RECEIVED DEVICE ACTION EVENT " + e.to_json());
                if (_notificationQueue != null)
                    _notificationQueue.put(new QSEvent(e, NotificationType.DEVICEACTION));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Device status events are queued under INTRONUPDATED, the only type the NotificationThread
     * checks against DeviceStatusEvent.
     */
    QS.EventListener<DeviceStatusEvent> deviceStatusListener = new QS.EventListener<DeviceStatusEvent>() {
        @Override
        public void onEvent(DeviceStatusEvent e) {
            try {
                logMessage("RECEIVED DEVICE STATUS EVENT " + e.to_json());
                if (_notificationQueue != null)
                    _notificationQueue.put(new QSEvent(e, NotificationType.INTRONUPDATED));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Callbacks keyed by notification type. Lists are created on first use by
     * registerForNotification and read by sendNotification on the NotificationThread.
     */
    private Hashtable<NotificationType, List<NotificationCallback>> _notificationClients = new Hashtable<NotificationType, List<NotificationCallback>>();
    /**
     * Devices of the current session keyed by QS device id. The sorted concurrent map lets the
     * NotificationThread write while other threads iterate. stopCCE and initialize replace it with
     * a new map.
     */
    private SortedMap<String, CCEDevice> _cceDevices = new ConcurrentSkipListMap<String, CCEDevice>();
    private boolean _discoveryStarted = false;
    /**
     * Starts true; cleared only in startCCE and read under _lockCCE through isCCESessionStarted.
     */
    private boolean _CCEStopped = true;
    private boolean _CCEInited = false;
    /**
     * Gate for the NotificationThread. startCCE sets it false, so events queue up during qs_start,
     * and sets it true only after qs_start succeeds; stopCCE sets it false again.
     */
    private boolean _CCEProcessingNotification = true;
    private String _macAddress = "";
    private String _QSEAPIVersion = "";
    private String _QSEDeploymentId = "";
    /**
     * SSID key in the form getCurrentSSID builds, so the Wi-Fi listener can compare a new network
     * against the one whose folder is in use.
     */
    private String _currentSSID = "";
    private CCEEventHandler _eventHandler = null;
    private HandlerThread _eventHandlerThread = null;
    /**
     * When false, the subscription and filter methods return without calling QS, and startCCE
     * posts no eventing message.
     */
    private boolean _useEventing = false;
    /**
     * Wall-clock start time of the session in milliseconds. It tags each CCEDevice created in
     * processDevice and is the base for the settings sync delay.
     */
    private long _currentSession = 0;
    /**
     * Zero means no status subscription is active; a positive value makes later subscribe requests
     * return SUCCESS without calling QS again.
     */
    private int _eventingInterval = 0;
    private boolean _currentSessionSynced = false;
    private boolean _hasValidDevices = false;
    private FirebaseAuth fbauth = null;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private String _userId = "";
    private boolean _isPaused = false;
    private String _activeTransportDeviceId = "";
    /**
     * Allows one automatic restart when qs_start fails. It is reset to false after a successful
     * start.
     */
    private boolean _startRetry = false;
    /*
    QSLog Listenter
     */
    private QSLogModule _qsLogModule = null;
    /**
     * Reacts to Wi-Fi changes reported by WifiUtils. initialize registers it, internalShutdown
     * removes it.
     */
    private WifiUtils.WifiSSIDChangedListener _wifiListener = new WifiUtils.WifiSSIDChangedListener() {
        @Override
        public void wifiSSIDChanged(String newSSID, String oldSSID, String newIPAddress, boolean connected) {
            if (Logger.singleton() != null)
                Logger.singleton().devDebug("--- CCE - Wifi has changed: SSID = " + newSSID + " - Connected: " + connected);

            try {
                // On disconnect it unsubscribes, stops discovery, and drops all pending handler
                // messages so no queued work runs against a network that is gone.
                if (connected == false) {
                    startSubscriptions(false);
                    stopDiscovery();
                    if (_eventHandler != null)
                        _eventHandler.removeAllMessages();
                } else {
                    String currentSSID = getCurrentSSID();
                    // Switching networks means a different per-SSID folder. An empty key (no SSID
                    // could be read) is also treated as a change.
                    boolean send = FileUtils.isNullOrEmpty(currentSSID) || currentSSID.compareToIgnoreCase(_currentSSID) != 0;
                    if (send) {
                        // Posts message 13 to the event handler without delay instead of
                        // restarting discovery here.
                        sendMessage(13, null, 0);
                    } else {
                        // Same network reconnected: discovery resumes only while a session is
                        // running, since startDiscovery itself does not check the session.
                        if (isCCESessionStarted() == true)
                            startDiscovery();
                    }
                }
            } catch (Exception e) {
                Log.e(CCEConstants.LOGTAG, "CCE.wifiSSIDChanged: " + e.toString());
            }
        }

        @Override
        public void IPAddressChanged(String address, String oldAddress) {
            try {
                if (Logger.singleton() != null)
                    Logger.singleton().devDebug("--- CCE - IP has changed: old = " + oldAddress + " -> " + address);

                if (!FileUtils.isNullOrEmpty(oldAddress) && !FileUtils.isNullOrEmpty(address))
                    address.equals(oldAddress);
            } catch (Exception e) {
                Log.e(CCEConstants.LOGTAG, "CCE.wifiSSIDChanged: " + e.toString());
            }
        }
    };

    /**
     * Private constructor, reached only through singleton(Context). It extracts the assets, picks
     * a user id, and prepares the Firebase auth listener.
     */
    private ComplexControlEngine(Context ctx) {
        setContext(ctx);
        _supportedNotificationTypes = Arrays.asList(NotificationType.NEWDEVICEFOUND, NotificationType.DEVICEAWAY,
                NotificationType.DEVICEUPDATED, NotificationType.DEVICETESTUPDATED, NotificationType.DEVICEACTION,
                NotificationType.DEVICEPAIRED, NotificationType.MESSAGE, NotificationType.STATUSREPORT,
                NotificationType.INTRONUPDATED);
        // Runs before anything else reads _cceResourceFolder, since unzipAssets is where that
        // folder is set.
        unzipAssets(getContext());

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The stored QS_USER_ID is the fallback; a signed-in non-anonymous Firebase user below
            // replaces it.
            _userId = prefs.getString("QS_USER_ID", "");
            Logger.singleton().devDebug("--------User Id: " + _userId);
        } catch (Exception ex) {
            Logger.error("CCE: ", ex, false);
        }

        fbauth = FirebaseAuth.getInstance();
        try {
            FirebaseUser currentUser = fbauth.getCurrentUser();
            if (currentUser != null && currentUser.isAnonymous() == false) {
                Logger.singleton().devDebug("Current Firebase User:" + currentUser.getUid() + " - " + currentUser.getEmail());
                _userId = currentUser.getUid();
            } else if (currentUser != null && currentUser.isAnonymous() == true) {
                // Anonymous Firebase sessions are signed out instead of being used as a user id.
                signOut();
            }
        } catch (Exception ex) {
            Logger.error("CCE: ", ex, false);
        }

        // On each auth state change: an anonymous user is signed out, a real user's uid becomes
        // the QS user id through cce_qs_set_id, and a signed-out state is only logged.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                try {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        if (user.isAnonymous() == true) {
                            signOut();
                        } else {
                            String userID = user.getUid();
                            Logger.singleton().devDebug("onAuthStateChanged:signed_in:" + userID);
                            // Only stores the id; QS receives it at the next initialize through
                            // qs_init.
                            cce_qs_set_id(userID);
                        }
                    } else {
                        // User is signed out
                        Logger.log("onAuthStateChanged:signed_out");
                    }
                } catch (Exception e) {
                    Logger.error("AuthStateListener: ", e, false);
                }
            }
        };
    }

    /**
     * Synchronized on the class, so concurrent first calls create just one engine. Later calls
     * ignore ctx and return the existing instance.
     */
    public synchronized static ComplexControlEngine singleton(Context ctx) {
        if (_singleton == null) {
            _singleton = new ComplexControlEngine(ctx);
        }
        return _singleton;
    }

    /**
     * Returns null before the first singleton(Context) call and after shutdown.
     */
    public static synchronized ComplexControlEngine singleton() {
        return _singleton;
    }

    public void setContext(Context val) {
        context = val;
    }

    public Context getContext() {
        return context;
    }

    public boolean hasCCEInitialized() {
        return _CCEInited;
    }

    /**
     * A session counts as started between the flag change in startCCE and stopCCE. The flag is
     * read under _lockCCE to match the writers.
     */
    public boolean isCCESessionStarted() {
        boolean sessionStatus = false;
        _lockCCE.lock();
        sessionStatus = !_CCEStopped;
        _lockCCE.unlock();
        return sessionStatus;
    }

    public boolean isCurrentSessionSettingsSynced() {
        return _currentSessionSynced;
    }

    public long getCurrentSession() {
        return _currentSession;
    }

    public String getCCEFolder() {
        return _cceResourceFolder;
    }

    public String getCCESessionFolder() {
        return _cceIOFolder;
    }

    /**
     * Needs a running session. Whether QS is actually called depends on _useEventing inside
     * startSubscriptions.
     */
    public CCEStatus activateSubscriptions() {
        CCEStatus response = CCEStatus.FAILED;
        if (isCCESessionStarted()) {
            try {
                logMessage("CCE activate_subscriptions...");
                response = startSubscriptions(true);
            } catch (Exception e) {
                Logger.singleton().error(e.toString());
            }
        }
        return response;
    }

    public CCEStatus deactivateSubscriptions() {
        CCEStatus response = CCEStatus.FAILED;
        // Clears _eventingInterval even when the unsubscribe call fails, so the next
        // activateSubscriptions will send a fresh subscribe.
        if (isCCESessionStarted() && _useEventing) {
            try {
                response = startSubscriptions(false);
                logMessage("CCE deactivate_subscriptions...");
                _eventingInterval = 0;
            } catch (Exception e) {
                Logger.singleton().error(e.toString());
            }
        }
        return response;
    }

    /**
     * Sends DeviceStatusFilter with the given flag, only when eventing is enabled. A null QS
     * result is ignored and exceptions are only logged.
     */
    public void enableNotificationFilters(boolean enable) {
        if (_useEventing) {
            try {
                logMessage("CCE set_subscription_filtering : " + enable);

                FunctionInvocation fi = FunctionInvocation.builder().set_function(QSCommandType.DeviceStatusFilter.toString()).
                        add_param("enable", Boolean.valueOf(enable)).build();
                Boolean result = QS.invoke_function(fi, Boolean.class);
                if (result != null) {
                    Logger.singleton().devDebug("qs_device_status_filter result: " + result);
                }
            } catch (Exception e) {
                Logger.singleton().error(e.toString());
            }
        }
    }

    /***
     * Sets URL pointing to QuickSetCloud web service.
     */
    public CCEStatus setWebServicesURL(String url) {
        // A null or empty URL returns ERROR and leaves the current URL in place. The new URL takes
        // effect at the next initialize, not in a running session.
        CCEStatus response = CCEStatus.ERROR;
        if (FileUtils.isNullOrEmpty(url) == false) {
            _qsCloudUrl = url;
            Logger.singleton().devDebug("set web url: " + url);
            response = CCEStatus.SUCCESS;
        }
        return response;
    }

    /**
     * Looks up the current session's map by QS device id. A null id makes
     * ConcurrentSkipListMap.get throw NullPointerException.
     */
    public CCEDevice getDeviceById(String id) {
        if (_cceDevices != null) {
            return _cceDevices.get(id);
        } else {
            return null;
        }
    }

    public String getMACAddress() {
        return _macAddress;
    }

    public String getQSEAPIVersion() {
        return _QSEAPIVersion;
    }

    public String getQSEDeploymentId() {
        return _QSEDeploymentId;
    }

    /**
     * Returns a new array copy, so callers cannot change the supported list.
     */
    public NotificationType[] getSystemNotifications() {
        return _supportedNotificationTypes.toArray(new NotificationType[_supportedNotificationTypes.size()]);
    }

    /**
     * The returned collection is a live view of the map in use at call time. It reflects later
     * additions, and after stopCCE swaps maps it belongs to the old map, which shutdownAllDevices
     * has cleared.
     */
    public Collection<CCEDevice> getDevices() {
        synchronized (_cceDevices) {
            return _cceDevices.values();
        }
    }

    public boolean hasValidDevices() {
        return _hasValidDevices;
    }

    /**
     * Builds a file-name-safe network key from SSID and BSSID, or returns an empty string when no
     * SSID is available or reading fails.
     */
    private String getCurrentSSID() {
        try {
            String ssid = WifiUtils.singleton(null).getSSID();
            String bssid = WifiUtils.singleton(null).getBSSID();
            if (ssid != null && ssid.length() > 0) {
                Logger.singleton().devDebug("--- New SSID: " + ssid + "  - " + bssid);
                // Quotes and spaces are removed before getSafeName, so "\"My Home\"" is passed on
                // as MyHome.
                ssid = FileUtils.getSafeName(ssid.replace("\"", "").replace(" ", "").trim());
                // Adding the BSSID keeps two access points that share an SSID in separate folders.
                if (bssid != null)
                    ssid = ssid + "_" + FileUtils.getSafeName(bssid).replace("_", "").trim();
                return ssid;
            }
        } catch (Exception ex) {
            Logger.singleton().error(ex.toString());
        }
        return "";
    }

    /**
     * Points _cceIOFolder at a per-network folder under the resource folder, creating it when
     * needed, and records the SSID key the folder belongs to.
     */
    private void loadCachedDB() {
        Logger.singleton().devDebug("--- Loading cached DB...");
        try {
            // get SSID
            String ssid = getCurrentSSID();
            // Without an SSID the session works in the shared resource folder instead.
            if (ssid != null && ssid.length() > 0) {
                _currentSSID = ssid;
                Logger.singleton().devDebug(" ********* loading cached DB for : " + ssid);

                try {
                    File ssidFolder = new File(_cceResourceFolder, ssid);
                    // A plain file with the SSID's name would block the folder, so it is deleted
                    // first; the File is then rebuilt for the same path.
                    if (!ssidFolder.isDirectory()) {
                        try {
                            if (ssidFolder.delete())
                                Logger.singleton().devDebug(" SSID file is deleted");
                            else
                                Logger.singleton().devDebug("--- Error on SSID file: " + ssidFolder.getAbsolutePath());
                        } catch (Exception ex) {
                            Logger.singleton().error("--- Error on SSID file: " + ex.toString());
                        }

                        ssidFolder = new File(_cceResourceFolder, ssid);
                    }

                    // mkdir creates only the last path level; the parent is the resource folder
                    // made by getDir. If mkdir fails the path is still used below.
                    if (!ssidFolder.exists() && ssidFolder.mkdir()) {
                        Logger.singleton().devDebug("Folder is created: " + ssidFolder.getAbsolutePath());
                    }

                    _cceIOFolder = ssidFolder.getAbsolutePath();
                    Logger.singleton().devDebug(" ********* CCE IO Path: " + _cceIOFolder);
                } catch (Exception e) {
                    Logger.singleton().error(e.toString());
                }
            } else _cceIOFolder = _cceResourceFolder;
        } catch (Exception ex) {
            Logger.singleton().error(ex.toString());
        }
    }

    /***
     * Initializes Complex Control Engine.
     */

    public synchronized CCEStatus initialize(final Context context) {
        // Runs in one of two ways: the Wi-Fi listener is refreshed on every call, while QS setup
        // runs only when context is non-null and init has not yet succeeded. An already
        // initialized engine returns FAILED.
        CCEStatus status = CCEStatus.FAILED;
        Logger.singleton().devDebug("------- Initializing Complex Control Engine --------------");

        // Takes the SSID key at init so the first Wi-Fi callback has a baseline to compare
        // against.
        _currentSSID = getCurrentSSID();
        // Removing the listener before adding it keeps repeated initialize calls from leaving it
        // registered twice.
        WifiUtils.singleton(context).unregisterWifiSSIDChangedListener(_wifiListener);
        WifiUtils.singleton(context).registerWifiSSIDChangedListener(_wifiListener);
        if (context != null && _CCEInited == false) {
            // Starts a new map and a new handler thread; callers of sendMessage stay no-ops until
            // _eventHandler is set here.
            _cceDevices = new ConcurrentSkipListMap<String, CCEDevice>();
            _eventHandlerThread = new HandlerThread("CCEEventHandlerThread", 6);
            _eventHandlerThread.start();
            _eventHandler = new CCEEventHandler(_eventHandlerThread.getLooper());

            try {
                try {
                    // register_logger can throw UnsatisfiedLinkError when the native library is
                    // not loaded; it is caught on its own so QS init is still attempted.
                    _qsLogModule = new QSLogModule();
                    QS.register_logger(new QSLogModule());
                } catch (UnsatisfiedLinkError ex) {
                    Logger.singleton().error("QSE Init:  register_logger - " + ex.toString());
                }

                /// initialize QSE
                try {
                    QS.set_log_level(QSLogListener.INFO);

                    // Without a stored or Firebase user id, the host name from WifiUtils is sent
                    // as the user id.
                    String userId = _userId;
                    if (FileUtils.isNullOrEmpty(userId))
                        userId = WifiUtils.singleton(null).getHostName();

                    // qs_init gets the extracted resource folder as its DB path plus the user id
                    // and the current cloud URL.
                    FunctionInvocation qs_init = FunctionInvocation.builder().set_function(QSCommandType.Init.toString()).
                            add_param(QSParameters.DB_PATH, _cceResourceFolder).add_param(QSParameters.USER_ID, userId).
                            add_param(QSParameters.QSCloudURL, _qsCloudUrl).build();
                    Boolean result = QS.invoke_function(qs_init, Boolean.class);
                    if (result != null) {
                        Logger.singleton().devDebug("qs_init result: " + result);
                        if (result)
                            status = CCEStatus.SUCCESS;
                    } else {
                        Logger.singleton().devDebug("qs_init result: FAILED to get the response!!!");
                    }
                    // Listeners are registered even when qs_init failed, since the status only
                    // controls _CCEInited.
                    registerQSEvents();
                    if (status != CCEStatus.SUCCESS) {
                        Logger.singleton().devDebug("qs_init failed: " + status.toString());
                    } else {
                        // Only a true result marks the engine initialized. After a failure
                        // startCCE will call initialize again.
                        _CCEInited = true;
                    }
                    // Reads the script version and deployment id once per successful or failed
                    // init attempt.
                    getQuicksetVersion();
                } catch (UnsatisfiedLinkError ex) {
                    Logger.singleton().error("QSE Init: " + ex.toString());
                }
            } catch (Exception e) {
                Logger.singleton().error("QSE Init: " + e.toString());
            }
        }
        return status;
    }

    public CCEDevice getActiveTransportDevice() {
        return getDeviceById(_activeTransportDeviceId);
    }

    public String getActiveTransportDeviceId() {
        return _activeTransportDeviceId;
    }

    /**
     * Adds or merges one QS device into the session map and posts handler messages for it. Nothing
     * happens outside a running session or for a null device.
     */
    private void processDevice(QSDevice device, NotificationType type) {
        try {
            logMessage("-------- CCE processDevice start... ");
            CCEDevice cced = null;
            if (isCCESessionStarted() && device != null) {
                // A new id gets a CCEDevice tagged with the current session. A known id keeps its
                // existing object, whose properties are updated from a fresh CCEDevice built from
                // the same data.
                if (!_cceDevices.containsKey(device.id)) {
                    cced = new CCEDevice(device, _currentSession);
                    _cceDevices.put(device.id, cced);
                } else {
                    cced = _cceDevices.get(device.id);
                    if (cced != null) {
                        CCEDevice updateDevice = new CCEDevice(device, _currentSession);
                        boolean onLine = cced.isOnline();
                        cced.isAuthenticated();
                        logMessage("-------- CCE processDevice: updateDeviceProperties ");
                        cced.updateDeviceProperties(updateDevice);
                        logMessage("-------- CCE processDevice: updateDeviceProperties DONE");
                        if (cced.isOnline() == onLine) {
                            cced.isAuthenticated();
                        }
                    }
                }
                // Runs for both new and updated devices, including DEVICEAWAY events routed
                // through here.
                sendDeviceNotification(cced, type, 0);
            }

            // Analytics go only with NEWDEVICEFOUND. cced may be null here when the session is not
            // running, and sendAnalytics catches the resulting exception.
            if (type == NotificationType.NEWDEVICEFOUND)
                sendAnalytics(cced);
        } catch (Exception e) {
            Logger.singleton().error("CCE cce_query_devices: " + e.toString());
        }
        logMessage("-------- CCE processDevice done");
    }

    /**
     * Posts message 16 after a 500 ms delay; the handler decides what the re-subscription does.
     */
    public void reSubscribeEvents() {
        Logger.singleton().devDebug("reSubscribeEvens: re-subscribing CCE events");
        sendMessageDelayed(16, null, 500);
    }

    /**
     * Counts a device as a duplicate when any stored device has the same address, brand and model,
     * compared without regard to case. The loop keeps going after a match, so each duplicate found
     * is logged.
     */
    private boolean isDuplicatedDevice(CCEDevice device) {
        boolean duplicatedDevice = false;
        if (device != null) {
            for (CCEDevice existing : _cceDevices.values()) {
                if (existing.getAddress().compareToIgnoreCase(device.getAddress()) == 0) {
                    if (existing.getBrand().compareToIgnoreCase(device.getBrand()) == 0) {
                        if (existing.getModel().compareToIgnoreCase(device.getModel()) == 0) {
                            duplicatedDevice = true;
                            Logger.singleton().devDebug("---- Duplicated device: " + device.getAddress() + " - " + device.getBrand());
                        }
                    }
                }
            }
        }
        return duplicatedDevice;
    }

    /***
     * Stops & Reset Complex Control Engine.
     *
     * @param deleteCache, removes the cached devices DB
     */

    public synchronized CCEStatus stopCCE(boolean deleteCache) {
        // Stops a running session: events off, subscriptions off, session flags down, devices shut
        // down, notification thread stopped, then QS Stop. Calling it on a stopped engine returns
        // SUCCESS without calling QS.
        CCEStatus status = CCEStatus.FAILED;
        Logger.singleton().devDebug("------- Stopping Complex Control Engine --------------");
        logStackInfo(true);
        if (!_CCEStopped) {
            try {
                // Stopping QS events first keeps new events out of the queue while the session is
                // taken down.
                QS.stop_events();
                _qsLogModule = null;
                // Runs before _CCEStopped is set, because deactivateSubscriptions only acts while
                // the session is still reported as started.
                if (_useEventing)
                    deactivateSubscriptions();

                // Both flags change under the same lock the NotificationThread polls with, so it
                // cannot take an event halfway through the change.
                _lockCCE.lock();
                _CCEStopped = true;
                _CCEProcessingNotification = false;
                _lockCCE.unlock();

                if (_eventHandler != null)
                    _eventHandler.removeAllMessages();
                // Devices are shut down and cleared before the map is replaced, so the old map is
                // left empty.
                shutdownAllDevices();
                _cceDevices = new ConcurrentSkipListMap<String, CCEDevice>();
                // Drains the queue, so events received before the stop are not delivered.
                stopNotificationThread();

                /// stop QSE
                logMessage("----- cce_stop -----");
                FunctionInvocation qs_stop = FunctionInvocation.builder().set_function(QSCommandType.Stop.toString()).build();
                Boolean result = QS.invoke_function(qs_stop, Boolean.class);
                if (result != null) {
                    Logger.singleton().devDebug("qs_stop result: " + result);
                    if (result)
                        status = CCEStatus.SUCCESS;
                } else {
                    Logger.singleton().devDebug("qs_stop result: FAILED to get the response!!!");
                }
                if (status != CCEStatus.SUCCESS) {
                    Logger.singleton().devDebug("qs_stop failed");
                }
                // Waits one second after qs_stop before touching the cached DB file.
                Thread.sleep(1000);
                // Deletes the devices DB of the current IO folder only; other networks' folders
                // are kept.
                if (deleteCache)
                    removeCachedDB();
            } catch (Exception ex) {
                Logger.singleton().error(ex.toString());
            } catch (UnsatisfiedLinkError ex) {
                Logger.singleton().error("qs_stop: " + ex.toString());
            }
        } else {
            // Already stopped counts as success.
            status = CCEStatus.SUCCESS;
        }
        logStackInfo(true);
        // Reset whether or not the engine was running, so the next startDiscovery will call QS
        // again.
        _discoveryStarted = false;
        Logger.singleton().devDebug("------- Stopping Complex Control Engine Done --------------");
        return status;
    }

    /**
     * Logs the QS stack info when show is true. Any failure is swallowed, since this is only for
     * diagnostics.
     */
    private void logStackInfo(boolean show) {
        try {
            if (show) {
                FunctionInvocation qs_get_stack_info = FunctionInvocation.builder().set_function(QSCommandType.GetStackInfo.toString()).build();
                String stackInfo = QS.invoke_function(qs_get_stack_info, String.class);
                if (stackInfo != null) {
                    Logger.log("========= QS Stack Info: " + stackInfo);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Activates all five discovery methods once per session. If discovery is already marked
     * started, it returns SUCCESS without calling QS.
     */
    public synchronized CCEStatus startDiscovery() {
        CCEStatus status = CCEStatus.FAILED;
        Logger.singleton().devDebug(" ---cce startDiscovery --- ");
        if (_discoveryStarted == false) {
            logStackInfo(true);
            // Builds the method-name array in the same order as DiscoveryMethods.
            String[] methods = new String[DiscoveryMethods.length];
            int i = 0;
            for (DiscoveryMethod dm : DiscoveryMethods) {
                logMessage("----- qs_activate_discovery_method: " + dm.getMethod());
                methods[i++] = dm.getMethod();
            }
            try {
                logMessage("----- qs_activate_discovery_method: " + methods.toString());
                // Events are re-subscribed after the call whatever its result, as long as building
                // or invoking does not throw.
                FunctionInvocation qs_activate_discovery_method = FunctionInvocation.builder().set_function(QSCommandType.ActivateDiscoveryMethod.toString()).add_param(QSParameters.METHOD_NAMES, methods).build();
                Boolean result = QS.invoke_function(qs_activate_discovery_method, Boolean.class);
                if (result != null) {
                    Logger.singleton().devDebug("qs_activate_discovery_method result: " + result);
                    if (result)
                        status = CCEStatus.SUCCESS;
                } else {
                    Logger.singleton().devDebug("qs_activate_discovery_method result: FAILED to get the response!!!");
                }
                if (status != CCEStatus.SUCCESS) {
                    Logger.singleton().devDebug("qs_activate_discovery_method failed: " + status.toString());
                }
                /// re-subscribe events
                reSubscribeEvents();
            } catch (Exception e) {
                Logger.singleton().error(e.toString());
            }
            // The started flag is set only on success, so a failed attempt can be retried.
            if (status == CCEStatus.SUCCESS) _discoveryStarted = true;
        } else {
            Logger.singleton().devDebug(" --- qs_activate_discovery_method already started ");
            status = CCEStatus.SUCCESS;
        }
        logStackInfo(true);
        return status;
    }

    /**
     * Deactivates the same five methods. It returns FAILED when discovery was not started, unlike
     * startDiscovery, which returns SUCCESS for a no-op.
     */
    public synchronized CCEStatus stopDiscovery() {
        CCEStatus status = CCEStatus.FAILED;
        Logger.singleton().devDebug(" ---cce stopDiscovery --- ");
        logStackInfo(true);
        if (_discoveryStarted) {
            String[] methods = new String[DiscoveryMethods.length];
            int i = 0;
            for (DiscoveryMethod dm : DiscoveryMethods) {
                logMessage("----- qs_deactivate_discovery_method: " + dm.getMethod());
                methods[i++] = dm.getMethod();
            }
            try {
                logMessage("----- qs_deactivate_discovery_method: " + methods.toString());
                FunctionInvocation qs_deactivate_discovery_method = FunctionInvocation.builder().set_function(QSCommandType.DeactiveDiscoveryMethod.toString()).add_param(QSParameters.METHOD_NAMES, methods).build();
                Boolean result = QS.invoke_function(qs_deactivate_discovery_method, Boolean.class);
                if (result != null) {
                    Logger.singleton().devDebug("qs_deactivate_discovery_method result: " + result);
                    if (result)
                        status = CCEStatus.SUCCESS;
                } else {
                    Logger.singleton().devDebug("qs_deactivate_discovery_method result: FAILED to get the response!!!");
                }
                if (status != CCEStatus.SUCCESS) {
                    Logger.singleton().devDebug("CCE qs_deactivate_discovery_method failed: " + status.toString());
                }
                logMessage("----- qs_deactivate_discovery_method: Result = " + status.toString());
                // Cleared after any non-throwing call, even when QS returned false or null.
                _discoveryStarted = false;
            } catch (UnsatisfiedLinkError ex) {
                Logger.singleton().error("qs_deactivate_discovery_method: " + ex.toString());
            } catch (Exception e) {
                Logger.error("qs_deactivate_discovery_method: ", e, false);
            }
        } else {
            Logger.singleton().devDebug(" ---cce stopDiscovery already stopped ");
        }
        logStackInfo(true);
        return status;
    }

    /**
     * Stores the id used by the next qs_init. Being synchronized, it waits while startCCE or
     * another synchronized engine call is running.
     */
    public synchronized String cce_qs_set_id(String userId) {
        this._userId = userId;
        Logger.developerDebug("QS CCE qs_set_id with " + userId);
        return userId;
    }

    /**
     * Passes the current Firebase user's uid on, or logs an error when nobody is signed in.
     */
    private void ensureUserInjectFirebaseToken() {
        FirebaseUser user = fbauth.getCurrentUser();

        if (user != null) {
            inject_firebase_token(user);
        } else {
            Logger.singleton().error("***** No valid credential to set user info!");
        }
    }

    /**
     * Sets the id on a new thread, so the caller is not held while another thread holds the
     * engine's monitor.
     */
    private void inject_firebase_token(FirebaseUser user) {
        new Thread() {
            @Override
            public void run() {

                try {
                    cce_qs_set_id(user.getUid());
                } catch (Exception e) {
                    Logger.error("inject_firebase_token: ", e, false);
                }
            }
        }.start();
    }

    /***
     * Starts Complex Control Engine.
     */
    public synchronized CCEStatus startCCE() {
        // Starts a session: init if needed, per-network folder, start config, fresh session state,
        // notification thread, QS events, then qs_start. On failure it retries once after a full
        // internal shutdown.
        CCEStatus status = CCEStatus.FAILED;
        Logger.singleton().devDebug("------- Starting Complex Control Engine --------------");
        logStackInfo(true);
        // A failed initialize is not checked here; the start below still runs and qs_start decides
        // the result.
        if (!_CCEInited) initialize(getContext());

        if (_CCEStopped) {

            // stopCCE clears _qsLogModule, so a restarted session registers a logger again.
            if (_qsLogModule == null) {
                try {
                    _qsLogModule = new QSLogModule();
                    QS.register_logger(_qsLogModule);
                } catch (UnsatisfiedLinkError ex) {
                    Logger.singleton().error("QSE Init:  register_logger - " + ex.toString());
                }
            }

            try {
                // Must run before make_start_config, since it sets _cceIOFolder, which goes into
                // the config.
                loadCachedDB();
                String ipaddr = WifiUtils.singleton(null).getIPAddress();
                String ip6addr = WifiUtils.singleton(null).getIP6Address();
                String macaddr = WifiUtils.singleton(null).getMACAddress();
                String hostname = WifiUtils.singleton(null).getHostName();

                QSStartConfig config = QuicksetHelper.make_start_config(_cceIOFolder, ipaddr, ip6addr, macaddr, hostname);
                _eventingInterval = 0;
                _CCEProcessingNotification = false;
                // Each start gets a new session stamp, which marks devices created from now on and
                // resets the settings sync clock.
                _currentSession = System.currentTimeMillis();
                _currentSessionSynced = false;
                _hasValidDevices = false;
                cleanupHistoryDB();

                // The thread starts or resumes here but processes nothing until
                // _CCEProcessingNotification is set after a successful qs_start.
                startNotificationThread();

                logMessage("----- cce_register_app_notification_listener -----");
                _lockCCE.lock();
                // The session is marked started before start_events and qs_start. Events delivered
                // during start therefore pass the isCCESessionStarted checks in processDevice and
                // sendNotification.
                _CCEStopped = false;
                _lockCCE.unlock();

                /// start QSE
                logMessage("----- qs_start -----");
                // Events are switched on before qs_start so early device events are queued instead
                // of lost.
                QS.start_events();
                FunctionInvocation qs_start = FunctionInvocation.builder().set_function(QSCommandType.Start.toString()).add_param(QSParameters.CONFIG, config).build();
                try {
                    Boolean result = QS.invoke_function(qs_start, Boolean.class);
                    if (result != null) {
                        Logger.singleton().devDebug("cce_start result: " + result);
                        if (result)
                            status = CCEStatus.SUCCESS;
                    } else {
                        Logger.singleton().devDebug("qs_start result: FAILED to get the response!!!");
                    }
                } catch (Exception ex) {
                    Logger.error("qs_start Error: ", ex, false);
                }

                if (status != CCEStatus.SUCCESS) {
                    FirebaseCrash.log("qs_start failed: " + status.toString());

                    // try to start again
                    if (_startRetry == false) {
                        // The flag is set before recursing, so the nested startCCE does not retry
                        // again.
                        _startRetry = true;
                        Logger.singleton().devDebug("--- Restarting QSE... ");
                        // Tears down events, handler thread and QS and clears _CCEInited; the
                        // nested startCCE then runs initialize from scratch.
                        internalShutdown();
                        status = startCCE();
                    } else {
                        // Second failure: the session is marked stopped again, so later calls see
                        // no running session.
                        _lockCCE.lock();
                        _CCEStopped = true;
                        _lockCCE.unlock();
                    }
                } else {
                    _startRetry = false;
                    _lockCCE.lock();
                    // From here the NotificationThread begins draining events queued since
                    // start_events.
                    _CCEProcessingNotification = true;
                    _lockCCE.unlock();
                    // With eventing on, the subscription interval is reset and message 8 is posted
                    // at once.
                    if (_useEventing) {
                        _eventingInterval = 0;
                        sendMessageDelayed(8, null, 0);
                    }
                }
            } catch (UnsatisfiedLinkError ex) {
                Logger.singleton().error("qs_start: " + ex.toString());
            } catch (Exception ex) {
                Logger.singleton().error("qs_start Error: " + ex.toString());
                FirebaseCrash.log("qs_start failed: " + ex.toString());
            }
        } else {
            Logger.singleton().devDebug("------- Starting Complex Control Engine: alreadt started");
        }
        logStackInfo(true);
        Logger.singleton().devDebug("------- Starting Complex Control Engine done--------------");
        return status;
    }

    private void cleanupHistoryDB() {
    }

    /**
     * Deletes discovered_devices.db from the current IO folder if present. Failures are logged
     * only.
     */
    public void removeCachedDB() {
        Logger.singleton().devDebug("--- Removing cached DB...");
        try {
            File deviceDB = new File(_cceIOFolder, CCEDEVICESDB);
            if (deviceDB.exists()) {
                Logger.singleton().devDebug("--- deleting devices DB...");
                deviceDB.delete();
                Logger.singleton().devDebug("--- deleting devices DB done");
            }
        } catch (Exception ex) {
            Logger.singleton().error("removeCachedDB: " + ex.toString());
        }
    }

    /**
     * Reads the QS script version and deployment id. Each is stored only when QS returns a
     * QSString; other results leave the previous value.
     */
    private void getQuicksetVersion() {
        try {

            FunctionInvocation fi = FunctionInvocation.builder().set_function(QSCommandType.GetScriptVersion.toString()).build();
            Base baseResult = QS.invoke_function(fi, Base.class);
            if (baseResult != null) {
                Logger.singleton().devDebug("GetScriptVersion result: " + baseResult.to_json());
                if (baseResult instanceof QSString) {
                    _QSEAPIVersion = ((QSString) baseResult).v;
                    Logger.singleton().devDebug("Script Version: " + _QSEAPIVersion);
                }
            }


            fi = FunctionInvocation.builder().set_function(QSCommandType.GetDeploymentId.toString()).build();
            baseResult = QS.invoke_function(fi, Base.class);
            if (baseResult != null) {
                Logger.singleton().devDebug("GetDeploymentId result: " + baseResult.to_json());
                if (baseResult instanceof QSString) {
                    _QSEDeploymentId = ((QSString) baseResult).v;
                    Logger.singleton().devDebug("GetDeploymentId Id: " + _QSEDeploymentId);
                }
            }
        } catch (Exception e) {
            Logger.singleton().error("CCE Init: " + e.toString());
        }
    }

    /**
     * Logging helper that checks for a Logger first, so it can run before or after the Logger
     * exists.
     */
    private void logMessage(String message) {
        if (Logger.singleton() != null)
            Logger.singleton().devDebug(message);
    }

    /**
     * Pausing only sets the flag; the NotificationThread stops at its next loop check, not
     * mid-event.
     */
    public void pauseCCE() {
        Logger.singleton().devDebug("pauseCCE: pausing CCE on paused");
        pauseNotificationThread();
        Logger.singleton().devDebug("pauseCCE: paused");
    }

    /**
     * Resumes the notification thread only when it was paused; otherwise nothing but the log lines
     * runs.
     */
    public void resumeCCE() {
        Logger.singleton().devDebug("resumeCCE: resuming CCE on resume");

        if (_isPaused) {

            if (_useEventing) {
                try {
                    if (_cceDevices != null) {
                        for (CCEDevice cced : _cceDevices.values()) {
                        }
                    }
                } catch (Exception e) {
                    Logger.singleton().error(e.toString());
                }
            }
            resumeNotificationThread();
        }
        Logger.singleton().devDebug("resumeCCE: resumed");
    }

    /**
     * Sends DeviceStatusEvent enable or disable. It needs a running session and eventing on,
     * otherwise it logs and returns FAILED.
     */
    public CCEStatus startSubscriptions(boolean subscribe) {
        CCEStatus response = CCEStatus.FAILED;
        if (isCCESessionStarted() && _useEventing) {
            try {
                FunctionInvocation.Builder fiBuilder = FunctionInvocation.builder().set_function(QSCommandType.DeviceStatusEvent.toString()).add_param("enable", Boolean.valueOf(subscribe));
                if (subscribe) {
                    // A positive interval means a subscription is already active, so a repeat
                    // subscribe returns SUCCESS without a QS call.
                    if (_eventingInterval > 0)
                        return CCEStatus.SUCCESS;

                    // The interval is recorded before the call and sent with it, in milliseconds.
                    _eventingInterval = EVENTING_INTERVAL;
                    fiBuilder = fiBuilder.add_param("interval", Long.valueOf(EVENTING_INTERVAL));
                }

                logMessage("CCE startSubscriptions: " + subscribe);
                Boolean result = QS.invoke_function(fiBuilder.build(), Boolean.class);
                if (result != null) {
                    Logger.singleton().devDebug("startSubscriptions result: " + result);
                    if (result) {
                        response = CCEStatus.SUCCESS;
                        // A successful subscribe also turns filtering on; a successful unsubscribe
                        // clears the interval.
                        if (subscribe)
                            enableNotificationFilters(true);
                        else
                            _eventingInterval = 0;
                    }
                }
            } catch (Exception e) {
                Logger.singleton().error(e.toString());
            }
        } else {
            logMessage("CCE startSubscriptions: " + subscribe + ", --- NOT in session!");
        }
        return response;
    }

    /**
     * Adds or removes a callback for a supported type. SUCCESS means the callback was not yet in
     * the list, so registering the same callback twice returns FAILED the second time, and
     * removing a present callback also returns FAILED.
     */
    public CCEStatus registerForNotification(NotificationType type, NotificationCallback nCallback, boolean register) {
        CCEStatus response = CCEStatus.FAILED;

        if (_supportedNotificationTypes.contains(type)) {
            List<NotificationCallback> notificationList = _notificationClients.get(type);
            // The list is created even on an unregister request, so the type later has an empty
            // list rather than none.
            if (notificationList == null) {
                notificationList = new ArrayList<NotificationCallback>();
                _notificationClients.put(type, notificationList);
            }
            if (!notificationList.contains(nCallback)) {
                if (register) {
                    notificationList.add(nCallback);
                }
                response = CCEStatus.SUCCESS;
            } else {
                if (!register) {
                    notificationList.remove(nCallback);
                    Logger.singleton().devDebug("Removing Callback!");
                }
            }
        } else {
            Logger.singleton().devDebug("notification type is not supported: " + type.toString());
            response = CCEStatus.FAILED;
        }

        return response;
    }

    /**
     * Pairs with unregisterQSEvents; each typed listener is registered for its own event class.
     */
    private void registerQSEvents() {
        QS.register_event_listener(deviceAddedListener, DeviceAddedEvent.class);
        QS.register_event_listener(deviceUpdatedListener, DeviceUpdatedEvent.class);
        QS.register_event_listener(deviceRemovedListener, DeviceRemovedEvent.class);
        QS.register_event_listener(analyticsEventListener, AnalyticsEventBase.class);
        QS.register_event_listener(deviceActionListener, DeviceActionEvent.class);
        QS.register_event_listener(deviceStatusListener, DeviceStatusEvent.class);
    }

    /**
     * Removes the same listeners registerQSEvents added, so a later initialize can register them
     * again.
     */
    private void unregisterQSEvents() {
        QS.unregister_event_listener(deviceAddedListener);
        QS.unregister_event_listener(deviceUpdatedListener);
        QS.unregister_event_listener(deviceRemovedListener);
        QS.unregister_event_listener(analyticsEventListener);
        QS.unregister_event_listener(deviceActionListener);
        QS.unregister_event_listener(deviceStatusListener);
    }

    /**
     * Extracts the bundled asset archive into the private CCE directory and records that directory
     * as the resource folder.
     */
    private void unzipAssets(Context context) {
        File outputDir = null;
        try {
            // If getDir fails, outputDir stays null; the next block then throws, and
            // _cceResourceFolder is left unchanged.
            outputDir = context.getDir(CCEFOLDER, Context.MODE_PRIVATE); //Creating an internal dir;
        } catch (Exception ex) {
            Logger.singleton().error(ex.toString());
        }
        try {
            InputStream archive = context.getAssets().open(ASSETS_CCEDB);
            if (archive != null) {
                if (FileUtils.unzipFile(archive, outputDir.getAbsolutePath()))
                    Logger.singleton().error("DB files extracted!");
            }

            // Set even when extraction returned false, so QS still gets a folder path.
            _cceResourceFolder = outputDir.getAbsolutePath();
            logMessage("--- Init CCE Resource folder: " + _cceResourceFolder);
        } catch (Exception ex) {
            Logger.singleton().error(ex.toString());
        }
    }

    /**
     * Calls shutdown on each device, logging but not stopping on a failing one, then empties the
     * map.
     */
    private void shutdownAllDevices() {
        if (_cceDevices != null) {
            for (CCEDevice cced : _cceDevices.values()) {
                try {
                    cced.shutdown();
                } catch (Exception ex) {
                    Logger.singleton().error(ex.toString());
                }
            }
            _cceDevices.clear();
        }
    }

    public void setCurrentSessionSettingsSynced(boolean val) {
        _currentSessionSynced = val;
    }

    /**
     * Posts through the event handler after delay milliseconds. It is a no-op before initialize
     * and after internalShutdown, when the handler is null.
     */
    public void sendMessage(int message, Object data, long delay) {
        if (_eventHandler != null)
            sendMessageDelayed(message, data, delay);
    }

    public void removeMessage(int message, Object data) {
        if (_eventHandler != null) {
            Logger.singleton().devDebug("CCE.removeMessage: " + message);
            _eventHandler.removeMessages(message, data);
        }
    }

    /**
     * obtainMessage puts data in the message's obj field; the handler's code decides what the
     * number means.
     */
    public void sendMessageDelayed(int message, Object data, long delay) {
        if (_eventHandler != null)
            _eventHandler.sendMessageDelayed(_eventHandler.obtainMessage(message, data), delay);
    }

    /**
     * NEWDEVICEFOUND posts message 10 at once; other types post message 11 after the given delay.
     * Online devices also get message 1 after 100 ms.
     */
    private void sendDeviceNotification(CCEDevice device, NotificationType type, int delay) {
        if (device != null) {
            if (type == NotificationType.NEWDEVICEFOUND)
                sendMessage(10, device, 0);
            else
                sendMessage(11, device, delay);

            if (device._isOnline == true)
                sendMessage(1, device, 100);
        }
    }

    /**
     * Full teardown. Clearing _singleton makes the next singleton(ctx) build a new engine.
     * resetUrl restores the default cloud URL for that engine.
     */
    public synchronized boolean shutdown(boolean resetUrl) {
        boolean response = internalShutdown();
        _singleton = null;
        if (resetUrl)
            _qsCloudUrl = CCEConstants.QuickSetCloud_URLs[0];
        return response;
    }

    private synchronized boolean internalShutdown() {
        // stopCCE runs first so devices and the notification thread are down before listeners and
        // the handler go away.
        stopCCE(false);
        Logger.singleton().devDebug("------- Shutting down Complex Control Engine --------------");
        unregisterQSEvents();
        try {
            WifiUtils.singleton(null).unregisterWifiSSIDChangedListener(_wifiListener);

            if (_eventHandler != null)
                _eventHandler.removeAllMessages();

            if (_eventHandlerThread != null)
                _eventHandlerThread.quit();

            // Nulling the handler makes sendMessage and sendMessageDelayed silent no-ops from here
            // on.
            _eventHandler = null;
            _eventHandlerThread = null;
            stopNotificationThread();
        } catch (Exception e) {
            Logger.singleton().error(e.toString());
        }

        /// shutdown QSE
        boolean rt = false;
        try {
            FunctionInvocation qs_shutdown = FunctionInvocation.builder().set_function(QSCommandType.Shutdown.toString()).build();
            Boolean result = null;
            try {
                result = QS.invoke_function(qs_shutdown, Boolean.class);
                rt = result;
            } catch (QSException ex) {
                ex.printStackTrace();
            }
            Logger.singleton().debug("qs_shutdown status: " + result);
            QS.stop_events();
        } catch (UnsatisfiedLinkError ex) {
            Logger.singleton().error("qs_shutdown: " + ex.toString());
        } catch (Exception e) {
            Logger.singleton().error(e.toString());
        }
        // Cleared even if QS shutdown failed, so the next startCCE re-initializes QS.
        _CCEInited = false;
        return rt;
    }

    /**
     * Calls each callback registered for the type, in list order, on the calling thread. Nothing
     * is sent outside a session or for an unsupported type; an exception from a callback stops the
     * loop for that event.
     */
    public void sendNotification(QSEEventBase data, NotificationType type) {
        Logger.singleton().devDebug("------ Sending Notification: " + type.toString());
        if (isCCESessionStarted() && _supportedNotificationTypes.contains(type)) {
            try {
                List<NotificationCallback> items = _notificationClients.get(type);
                if (items != null) {
                    for (NotificationCallback nc : items) {
                        nc.reportNotification(data, type);
                    }
                }
            } catch (Exception ex) {
                Logger.singleton().error(ex.toString());
            }
        } else {
            Logger.singleton().devDebug("------ Sending Notification not registered: " + type.toString());
        }
    }

    public void sendAnalytics(CCEDevice device) {
        try {
            getContext();
            device.getDeviceInfo(false).toString();
        } catch (Exception ex) {
            Logger.error("CCE.sendAnalytics: ", ex, false);
        }
    }

    /**
     * Posts message 14 once the session is at least MIN_DURATION_SYNC_SETTINGS old, plus
     * DURATION_SYNC_SETTINGS. After 60 s: 180000 - 60000 = 120000, plus 60000 gives 180000 ms.
     * After 5 minutes the remainder is negative, becomes 0, and the delay is 60000 ms.
     */
    public void syncCurrentSessionSettings() {
        if (isCurrentSessionSettingsSynced() == false) {
            long timePassed = (System.currentTimeMillis() - _currentSession);
            long waitFor = MIN_DURATION_SYNC_SETTINGS - timePassed;
            if (waitFor < 0) waitFor = 0;
            waitFor += DURATION_SYNC_SETTINGS;
            Logger.singleton().devDebug("--- start sync settings after delay: " + waitFor);
            sendMessageDelayed(14, null, waitFor);
        }
    }

    /**
     * Creates the thread only if none exists, then always clears the pause so a paused thread from
     * an earlier call runs again.
     */
    private void startNotificationThread() {
        if (_threadNotification == null) {
            _threadNotification = new NotificationThread();
            // Java thread priority 6, one above Thread.NORM_PRIORITY.
            _threadNotification.setPriority(6);
            _threadNotification.start();
        }

        resumeNotificationThread();
    }

    /**
     * Stops the loop by flag, drops all queued events, and wakes the thread if it is paused so it
     * can see the flag. There is no join, so the thread may still finish its current iteration.
     */
    private void stopNotificationThread() {
        if (_threadNotification != null) {
            _threadNotification.working = false;
            try {
                while (_notificationQueue.size() > 0) _notificationQueue.poll();
            } catch (Exception ex) {
                Logger.singleton().error(ex.toString());
            }
            resumeNotificationThread();
            _threadNotification = null;
        }
    }

    /**
     * Sets the flag only; the thread parks on _signalPause at the top of its next loop.
     */
    private void pauseNotificationThread() {
        _isPaused = true;
    }

    /**
     * The flag is cleared before notifying, so a thread that checks again inside the monitor sees
     * false and does not wait.
     */
    private void resumeNotificationThread() {
        _isPaused = false;
        try {
            synchronized (_signalPause) {
                _signalPause.notifyAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Signing out fires the auth state listener's signed-out branch, which only logs.
     */
    public void signOut() {
        Logger.singleton().devDebug("QS signing out Firebase User");
        fbauth.signOut();
    }

    /**
     * Returns the google.com provider profile of a signed-in non-anonymous user, or null.
     */
    public UserInfo getLinkedGoogleAccount() {
        FirebaseUser fbUser = fbauth.getCurrentUser();
        if (fbUser == null) return null;

        try {
            for (UserInfo profile : fbUser.getProviderData()) {
                if ("google.com".equals(profile.getProviderId())) {
                    if (!fbUser.isAnonymous()) {
                        return profile;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error("getLinkedGoogleAccount: ", ex, false);
        }
        return null;
    }

    /**
     * Links the Google credential to the current Firebase user. With no user, or when the link
     * fails because the credential already belongs to another account, it signs in with the
     * credential instead.
     */
    public void signInWithGoogleAccount(GoogleSignInAccount acct) {
        Logger.singleton().devDebug("QS Signing in with google account " + acct.getEmail());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        // if a user is already signed in, try to link these credentials
        FirebaseUser curUser = fbauth.getCurrentUser();
        if (curUser != null) {
            // Linking adds the Google provider to the existing account, so its uid stays the same.
            curUser.linkWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Logger.singleton().devDebug("QS Google account successfully linked");
                    } else {
                        Logger.singleton().devDebug("QS Could not link Google account", task.getException());

                        // Rethrowing the task's exception lets the catch clauses pick the
                        // collision case by type.
                        try {
                            Exception linkException = task.getException();
                            if (linkException != null)
                                throw linkException;
                        } catch (FirebaseAuthUserCollisionException ex) {
                            Logger.singleton().devDebug("QS Handling Firebase User Collision.  Attempting login with google credentials");
                            loginWithExternalCredential(credential);
                        } catch (Exception ex) {
                            Logger.singleton().error("QS Unhandled exception " + ex.getMessage(), ex);
                        }
                    }
                }
            });
        } else {
            Logger.singleton().devDebug("QS no current user logged in.  Skipping link step, proceeding with credential log in");
            loginWithExternalCredential(credential);
        }
    }

    /**
     * Signs into Firebase with the credential and only logs the outcome; the auth state listener
     * handles the new user.
     */
    private void loginWithExternalCredential(AuthCredential credential) {
        Logger.singleton().devDebug("QS attempting to log in with " + credential.getProvider());

        fbauth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {
                try {
                    if (task.isSuccessful()) {
                        Logger.singleton().devDebug("QS account successfully logged in");
                    } else {
                        Logger.singleton().devDebug("QS Could not log in with " + credential.getProvider() + " credential", task.getException());
                    }

                } catch (Exception ex) {
                    Logger.error("signInWithCredential: ", ex, false);
                }
            }
        });
    }

    /**
     * Single consumer of _notificationQueue. It loops every 10 ms while working, handles device
     * events, then forwards each event carrying QSEEventBase data to its callbacks.
     */
    private class NotificationThread extends Thread {
        /**
         * Cleared by stopNotificationThread; the loop ends at its next check.
         */
        public boolean working = true;

        @Override
        public void run() {
            try {
                Logger.log("-------- NotificationThread Start ---------- ");

                while (working) {
                    // The flag is checked again inside the monitor, so a resume between the two
                    // checks cannot leave the thread waiting with nobody to notify it.
                    if (_isPaused) {
                        try {
                            synchronized (_signalPause) {
                                if (_isPaused) _signalPause.wait();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    try {

                        // Events stay queued while processing is off, as between startCCE and a
                        // successful qs_start.
                        if (_CCEProcessingNotification && !_notificationQueue.isEmpty()) {
                            _lockCCE.lock();
                            // The queue was just seen non-empty, but stopCCE may have drained it
                            // since, so poll() gives null then instead of waiting. It runs under
                            // _lockCCE so the poll cannot interleave with the stop/start flag
                            // changes made under the same lock.
                            QSEvent qsEvent = _notificationQueue.poll();
                            _lockCCE.unlock();

                            if (qsEvent != null) {
                                Logger.log(" ----- processing notification: " + qsEvent.Type.toString());
                                // Device added, updated and away events go to processDevice; the
                                // other types only log or pass through to sendNotification.
                                switch (qsEvent.Type) {
                                    case NEWDEVICEFOUND:
                                        if (qsEvent.Data instanceof DeviceAddedEvent) {
                                            DeviceAddedEvent dae = (DeviceAddedEvent) qsEvent.Data;
                                            processDevice(dae.device, qsEvent.Type);
                                        }
                                        // Signals waiters even when the data was not a
                                        // DeviceAddedEvent.
                                        try {
                                            synchronized (_signalInitLoadDevices) {
                                                _signalInitLoadDevices.notifyAll();
                                            }
                                        } catch (Exception e) {
                                            Logger.singleton().error("startCCE Error: " + e.toString());
                                        }
                                        break;
                                    case DEVICETESTUPDATED:
                                        Logger.singleton().devDebug("---------- Send notification-----------");

                                        Logger.singleton().devDebug("---------- Send notification done-----------");
                                        break;
                                    case DEVICEAWAY:
                                        if (qsEvent.Data instanceof DeviceRemovedEvent) {
                                            DeviceRemovedEvent dre = (DeviceRemovedEvent) qsEvent.Data;
                                            processDevice(dre.device, qsEvent.Type);
                                        }
                                        break;
                                    case MESSAGE:
                                    case DEVICEACTION:
                                        Logger.singleton().devDebug("---- DEVICEACTION event!");
                                        break;
                                    case DEVICEPAIRED:
                                        Logger.singleton().devDebug("---- DEVICEPAIRED event!");
                                        break;
                                    case DEVICEUPDATED:
                                        if (qsEvent.Data instanceof DeviceUpdatedEvent) {
                                            DeviceUpdatedEvent due = (DeviceUpdatedEvent) qsEvent.Data;
                                            processDevice(due.device, qsEvent.Type);
                                        }
                                        try {
                                            synchronized (_signalInitLoadDevices) {
                                                _signalInitLoadDevices.notifyAll();
                                            }
                                        } catch (Exception e) {
                                            Logger.singleton().error("startCCE Error: " + e.toString());
                                        }
                                        break;
                                    case INTRONUPDATED:
                                        if (qsEvent.Data instanceof DeviceStatusEvent) {
                                            CCEDevice cdev = null;
                                            try {
                                                DeviceStatusEvent dse = (DeviceStatusEvent) qsEvent.Data;
                                                cdev = _cceDevices.get(dse.device_id);
                                            } catch (Exception e) {
                                                Logger.singleton().error("CCE NotificationThread: INTRONUPDATED - " + e.toString());
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                // Dispatch runs after the switch, so processDevice has already
                                // updated the map when callbacks run.
                                if (qsEvent.Data instanceof QSEEventBase) {
                                    sendNotification((QSEEventBase) qsEvent.Data, qsEvent.Type);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.singleton().error("CCE NotificationThread: " + e.toString());
                    } catch (UnsatisfiedLinkError ex) {
                        Logger.singleton().error("CCE NotificationThread: " + ex.toString());
                    }
                    // The 10 ms sleep also sets the polling rate while the queue is empty. An
                    // interruption here ends the thread through the outer catch.
                    Thread.sleep(10);
                }
            } catch (Exception ex) {
                Logger.singleton().error(ex.toString());
            }
            Logger.log("-------- NotificationThread END ---------- ");
        }
    }

    /**
     * Receives native QS log lines and writes them to devDebug with the level as a prefix, at any
     * level.
     */
    final class QSLogModule implements QSLogListener {
        @Override
        public void invoke(int level, String data) {
            if (level > 0) {
                logMessage(level + "-------------------------------" + data);
            } else {
                if (Logger.singleton() != null)
                    Logger.singleton().devDebug(level + "-------------------------------" + data);
            }
        }
    }
}
