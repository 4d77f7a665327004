/*
 * Exercises the IRManager Cordova plugin in a started MainActivity. Each test sends actions
 * through the web view's exec with a unique callback id and then waits on the view's recorded
 * results. start reports a connected Wi-Fi network, sets a fixed ANDROID_ID, installs a BleBlaster
 * named Smart into the application and binds SSDP to loopback. Most blaster tests begin with
 * connect, which lists the blaster and selects it by address. The BleBlaster records what the
 * plugin sends it, such as IR functions, codesets, slots and image bytes, and the tests assert on
 * those records.
 */
package com.elvora.quicksetcloud.ir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.elvora.cce.lib.module.ComplexControlEngine;
import com.elvora.control.BlasterManager;
import com.elvora.control.Constants;
import com.elvora.control.IPDeviceDiscovery;
import com.elvora.devicediscovery.IpBlasterInfo;
import com.elvora.ofa.smartcontrol.MainActivity;
import com.elvora.utils.Logger;
import com.elvora.utils.UeiHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.BleBlaster;
import standin.UPnPDeviceStandIn;

/** Each IRManager action from the page's bridge call to its answer, over the stand-in blaster and UPnP device. */
@RunWith(RobolectricTestRunner.class)
public class IRManagerTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private CordovaWebView view;
    /**
     * The blaster installed in the application; tests read what it received from the plugin.
     */
    private BleBlaster blaster;
    /**
     * A counter that keeps callback ids unique within a test.
     */
    private int calls;

    @Before
    public void start() {
        // SSDP on loopback, where the UPnP device of the discovery test answers.
        System.setProperty("ssdp.localAddress", "127.0.0.1");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A fixed Android id, which getSysInfo answers as uuid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Installed before the activity is built, so the plugin can reach the blaster from its
        // first call.
        blaster = new BleBlaster("Smart", "00:11:22:33:44:50").install(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = controller.get().getAppView();
    }

    @After
    public void stop() {
        // controller is null when a test has already destroyed the activity itself.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The page's exec call; returns its callback id. */
    private String exec(String action, Object... args) {
        // Ids are the action plus the counter, for example getBlasters1 then selectBlaster2, so
        // repeated actions keep separate results.
        String id = action + ++calls;
        // Arguments go as a JSON array string, as the bridge passes them; JSONObject.NULL becomes
        // a JSON null.
        view.exec("IRManager", action, id, new JSONArray(Arrays.asList(args)).toString());
        return id;
    }

    private PluginResult result(String id, int n) throws Exception {
        // Waits up to 30 s until the id has at least n results and returns the n-th one, counted
        // from 1.
        return view.awaitResult(id, n, 30000);
    }

    private JSONObject call(String action, Object... args) throws Exception {
        PluginResult r;
        // The plugin answers a call just before it frees its lock: a next call made at once may meet it.
        for (int i = 0; (r = result(exec(action, args), 1)).getMessage().startsWith("{\"error\":4") && i < 20; i++)
            Thread.sleep(50);
        // After at most 20 retries 50 ms apart, the last answer must have OK status; its full text
        // is the failure message.
        assertEquals(r.toString(), PluginResult.Status.OK, r.getStatus());
        return new JSONObject(r.getMessage());
    }

    /** getBlasters over the blaster an earlier scan left in BlasterManager, then selectBlaster; returns its id. */
    private int connect() throws Exception {
        // The blaster's address fills both address fields of IpBlasterInfo.
        BlasterManager.singleton().addIrBridges(Collections.singletonList(
                new IpBlasterInfo(blaster.name, blaster.address, blaster.address, 0, blaster.name, false)));
        // The id that later actions use for this blaster comes from the first listed entry.
        int id = call("getBlasters").getJSONArray("results").getJSONObject(0).getInt("Id");
        assertTrue(call("selectBlaster", blaster.address).getBoolean("result"));
        return id;
    }

    /** The n-th IR function the blaster got (type code, codeset number, key), waiting up to 5 s for it. */
    private int[] irSent(int n) throws InterruptedException {
        // Polls every 10 ms until at least n + 1 functions have arrived or 5 s have passed; get
        // throws if the list is still too short.
        for (long end = System.currentTimeMillis() + 5000; blaster.irSent.size() <= n && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        return blaster.irSent.get(n);
    }

    private static int number(byte[] slot) {
        // A slot's codeset number is big-endian in bytes 1 and 2. For example, 0x09 and 0x29 give
        // 2345, and 0xFF and 0xFF give 0xFFFF, as in a deleted slot.
        return (slot[1] & 0xFF) << 8 | slot[2] & 0xFF;
    }

    @Test
    public void appStartStartsTheEngineAndAppEndRunsOnDestroyToItsLastStep() throws Exception {
        // The engine session starts in the background; the loop polls every 50 ms and fails after
        // 15 s.
        for (long end = System.currentTimeMillis() + 15000; !ComplexControlEngine.singleton().isCCESessionStarted(); Thread.sleep(50))
            assertTrue(System.currentTimeMillis() < end);
        // Kept so the test can show that destroy replaces the logger instance.
        Logger logger = Logger.singleton();
        // The Bluetooth state receiver is registered while the activity lives.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).isEmpty());
        controller.pause().stop().destroy();
        controller = null;
        // The logger closed, the engine stopped and the receiver left registered by none.
        assertNotSame(logger, Logger.singleton());
        assertFalse(ComplexControlEngine.singleton().isCCESessionStarted());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).isEmpty());
    }

    @Test
    public void getSysInfo() throws Exception {
        JSONObject info = call("getSysInfo");
        assertEquals("Android", info.getString("Platform"));
        assertEquals(Build.MODEL, info.getString("Model"));
        assertEquals("1.0", info.getString("Version"));
        assertEquals("a1b2c3d4e5f60718", info.getString("uuid"));
    }

    @Test
    public void getBlastersScansAndAnswersIdsWhileOtherCallsMeetTheLock() throws Exception {
        // A scan with these arguments holds the plugin's lock. A blast sent meanwhile is refused
        // at once with FAILEDONLOCK instead of waiting.
        String scan = exec("getBlasters", 6, true);
        PluginResult busy = result(exec("blast", 1, "T1000", 4), 1);
        assertEquals(PluginResult.Status.ERROR, busy.getStatus());
        assertEquals(Constants.StatusCode.FAILEDONLOCK.getValue(), new JSONObject(busy.getMessage()).getInt("error"));
        JSONObject found = new JSONObject(result(scan, 1).getMessage());
        assertTrue(found.getBoolean("status"));
        JSONObject smart = found.getJSONArray("results").getJSONObject(0);
        // The scan lists the blaster with id 1.
        assertEquals("Smart " + blaster.address + " 1", smart.getString("Name") + " " + smart.getString("Address") + " " + smart.getInt("Id"));
    }

    @Test
    public void hasIrEmitterAndTransmitAnswerFalse() throws Exception {
        // The test expects both calls to answer false: there is no IR emitter, and transmit of a
        // raw pattern fails.
        assertFalse(call("hasIrEmitter").getBoolean("result"));
        assertFalse(call("transmit", 38000, "100,200").getBoolean("result"));
    }

    @Test
    public void selectBlasterConnectsAndTheRegisteredPageHearsConnectAndDisconnect() throws Exception {
        // The registration keeps its callback id, and each later connect or disconnect answers on
        // it.
        String status = exec("registerConnectionStatus");
        int id = connect();
        assertTrue(blaster.connected);
        JSONObject connected = new JSONObject(result(status, 1).getMessage());
        assertTrue(connected.getBoolean("status"));
        assertEquals("Smart " + id, connected.getString("Name") + " " + connected.getInt("Id"));
        // Selecting an empty address disconnects, and the registered page hears status false as
        // its second answer.
        assertTrue(call("selectBlaster", "").getBoolean("result"));
        assertFalse(new JSONObject(result(status, 2).getMessage()).getBoolean("status"));
        exec("unregisterConnectionStatus");
        // After unregistering, a new connect adds no third answer.
        connect();
        assertEquals(2, view.getResults(status).size());
    }

    @Test
    public void loadCodeset() throws Exception {
        int id = connect();
        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 0x5A);
        // Codeset T1234 loads under number 1234; its data goes as Base64 without line breaks.
        assertTrue(call("loadCodeset", id, "T1234", Base64.encodeToString(data, Base64.NO_WRAP)).getBoolean("result"));
        assertArrayEquals(data, blaster.codesets.get(1234));
    }

    @Test
    public void loadCodesetWithoutAdditionalInfoAnswersInvalidParameter() throws Exception {
        int id = connect();
        // An empty addInfo and a missing one are both refused with the same message.
        for (Object[] args : new Object[][]{{id, "T1234", ""}, {id, "T1234"}}) {
            String load = exec("loadCodeset", args);
            assertEquals("Invalid Parameter: addInfo", new JSONObject(view.getResults(load).get(0).getMessage()).getString("message"));
        }
    }

    @Test
    public void getKeyMaps() throws Exception {
        int id = connect();
        assertEquals(49, call("getKeyMaps", id, "T1000").getJSONArray("results").length());
    }

    @Test
    public void blastSendsTheKeyAndStops() throws Exception {
        int id = connect();
        // A KeyClick held for 100 ms, then a Break. The first IR function sent holds type 1,
        // codeset 1000 and 0x19 for key id 4.
        assertTrue(call("blast", id, "T1000", 4, Constants.BlastOperation.KeyClick, 100).getBoolean("result"));
        assertTrue(call("blast", id, "T1000", 4, Constants.BlastOperation.Break, 0).getBoolean("result"));
        assertArrayEquals(new int[]{1, 1000, 0x19}, irSent(0));
    }

    @Test
    public void blastMacrosSendsEachStepAfterTheDelayOfTheStepBefore() throws Exception {
        int id = connect();
        // Two steps: the first step's 800 ms Delay must pass before the second is sent, and the
        // last step has no delay.
        JSONArray macros = new JSONArray("[{Codeset:'T1000',Id:4,Delay:800},{Codeset:'T1001',Id:4}]");
        long start = System.currentTimeMillis();
        assertTrue(call("blastMacros", id, macros).getBoolean("result"));
        // The second function sent carries codeset 1001.
        assertArrayEquals(new int[]{1, 1001, 0x19}, irSent(1));
        assertTrue(System.currentTimeMillis() - start >= 800);
    }

    @Test
    public void sendOSMTestKeyNeedsAFiveCharacterCodeset() throws Exception {
        connect();
        assertTrue(call("sendOSMTestKey", "T1000", 4, "").getBoolean("result"));
        assertArrayEquals(new int[]{1, 1000, 0x19}, irSent(0));
        PluginResult bad = result(exec("sendOSMTestKey", "T100", 4, ""), 1);
        assertEquals(PluginResult.Status.ERROR, bad.getStatus());
        assertEquals("Invalid Parameter: codeset", new JSONObject(bad.getMessage()).getString("message"));
    }

    @Test
    public void blasterCallsWithABadArgumentAnswerAnErrorAndLeaveThePluginFree() throws Exception {
        int id = connect();
        // Each request has one argument of the wrong type. After each error, getBatteryStatus must
        // still answer OK, which shows the plugin's lock was released.
        Object[][] bad = {{"blast", "x", "T1000", 4}, {"blastMacros", "x", new JSONArray()}, {"blastMacros", id, "not a list"},
                {"sendOSMTestKey", "T1000", "x", ""}, {"addDevice", "x", "T2345", JSONObject.NULL}, {"deleteDevice", "x"}};
        for (Object[] request : bad) {
            assertEquals(PluginResult.Status.ERROR, result(exec((String) request[0], Arrays.copyOfRange(request, 1, request.length)), 1).getStatus());
            assertEquals(80, call("getBatteryStatus").getInt("level"));
        }
    }

    @Test
    public void getUserId() throws Exception {
        connect();
        JSONObject id = call("getUserId", "Smart");
        // The plain id joins the name, the app id decoration and an INF block of platform, OS
        // release, app version, maker and model; uei_enc_id then encodes it.
        String plain = "Smart" + Constants.ONLINE_APPID_DECORATION_OFA8EUSMART + String.format(
                " {INF=PT=Android,OS=%s,SV=1.0,BD=%s,MD=%s}", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
        assertEquals(UeiHelper.uei_enc_id(plain.getBytes()), id.getString("result"));
        assertTrue(id.getBoolean("isOFA8"));
    }

    @Test
    public void getISOFA8laster() throws Exception {
        connect();
        assertTrue(call("getISOFA8laster").getBoolean("result"));
    }

    @Test
    public void startIPDiscoveryPushesEachDeviceAndFalseStopsIt() throws Exception {
        try (UPnPDeviceStandIn tv = new UPnPDeviceStandIn("127.0.0.1", "Living Room", "Acme Electronics Inc.", "AX-55", "Smart TV")) {
            // true keeps the callback, and one answer is pushed for each device found.
            String found = exec("startIPDiscovery", true);
            JSONObject device = null;
            // Other UPnP devices on loopback may be pushed first, so answers are read one by one
            // until the expected name arrives.
            for (int n = 1; device == null || !device.getString("Name").equals("Living Room"); n++) {
                PluginResult r = result(found, n);
                assertTrue(r.getKeepCallback());
                device = new JSONObject(r.getMessage()).getJSONArray("results").getJSONObject(0);
            }
            assertEquals("Acme Electronics Inc. Acme AX-55 Smart TV TV 127.0.0.1", device.getString("Manufacture") + " " + device.getString("Brand")
                    + " " + device.getString("Model") + " " + device.getString("DeviceType") + " " + device.getString("Modes") + " " + device.getString("IPAddress"));
            // false stops discovery and answers success on a new id.
            assertEquals("success", result(exec("startIPDiscovery", false), 1).getMessage());
        }
    }

    @Test
    public void ipDiscoveryTerminatedUnregistersItsNetworkCallback() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(connectivity.getNetworkCallbacks());
        // start registers one network callback, and terminate must remove it, leaving the same set
        // as before.
        IPDeviceDiscovery discovery = IPDeviceDiscovery.initInstance(app, false, null);
        discovery.start();
        assertEquals(before.size() + 1, connectivity.getNetworkCallbacks().size());
        discovery.terminate();
        assertEquals(before, connectivity.getNetworkCallbacks());
    }

    @Test
    public void findRemote() throws Exception {
        connect();
        assertTrue(call("findRemote", 1000).getBoolean("result"));
        assertEquals(16, blaster.findRemoteUnits);
    }

    @Test
    public void getBatteryStatus() throws Exception {
        connect();
        assertEquals(80, call("getBatteryStatus").getInt("level"));
    }

    @Test
    public void uploadImagePushesProgressToTheRegisteredPage() throws Exception {
        connect();
        String progress = exec("registerProgressStatus");
        // The image read back arrives as two Base64 packets; the second equals bytes 531 to 1061
        // of the blaster's image.
        JSONArray packets = call("uploadImage").getJSONArray("results");
        assertEquals(2, packets.length());
        assertArrayEquals(Arrays.copyOfRange(blaster.fdra, 531, 1062), Base64.decode(packets.getJSONObject(1).getString("packet"), Base64.DEFAULT));
        // The progress id hears three answers, the first at 50 and the last with result true;
        // after unregistering, a further upload adds none.
        assertEquals(3, view.getResults(progress).size());
        assertEquals(50, new JSONObject(view.getResults(progress).get(0).getMessage()).getInt("progress"));
        assertTrue(new JSONObject(view.getResults(progress).get(2).getMessage()).getBoolean("result"));
        exec("unregisterProgressStatus");
        call("uploadImage");
        assertEquals(3, view.getResults(progress).size());
    }

    @Test
    public void setImage() throws Exception {
        connect();
        // Three sections, each byte being its index divided by 3 and truncated to a byte (index
        // 300 gives 100), so a section that is shifted or dropped does not match.
        byte[] image = new byte[3 * Constants.FDRAIMAGE_SECTIONSIZE];
        for (int i = 0; i < image.length; i++)
            image[i] = (byte) (i / 3);
        assertTrue(call("setImage", Base64.encodeToString(image, Base64.NO_WRAP)).getBoolean("result"));
        assertArrayEquals(image, blaster.fdra);
    }

    @Test
    public void getDeviceRecords() throws Exception {
        connect();
        JSONObject records = call("getDeviceRecords");
        assertTrue(records.getBoolean("status"));
        // The blaster holds 8 device records; record 1 is labelled STB, with codeset 1001 and
        // modes C,S,N.
        assertEquals(8, records.getJSONArray("results").length());
        JSONObject stb = records.getJSONArray("results").getJSONObject(1);
        assertEquals("1 STB 1001 C,S,N", stb.getInt("Index") + " " + stb.getString("DeviceLabel") + " " + stb.getInt("Code") + " " + stb.getString("Modes"));
    }

    @Test
    public void addDevice() throws Exception {
        connect();
        // Puts codeset 2345 into slot 4.
        assertTrue(call("addDevice", 4, "T2345", JSONObject.NULL).getBoolean("result"));
        assertEquals(2345, number(blaster.slots.get(4)));
    }

    @Test
    public void deleteDevice() throws Exception {
        connect();
        // Deleting slot 3 leaves 0xFFFF as its codeset number.
        assertTrue(call("deleteDevice", 3).getBoolean("result"));
        assertEquals(0xFFFF, number(blaster.slots.get(3)));
    }

    @Test
    public void getFirmwareVersion() throws Exception {
        connect();
        assertEquals("1.4.16", call("getFirmwareVersion").getString("version"));
    }

    @Test
    public void debugLogWritesThePagesMessageAndAnswersNothing() throws Exception {
        // Developer level, so the page's message is written to the file.
        Logger.singleton().setLevel(Logger.Level.DEVELOPER);
        String id = exec("debugLog", "hello from the page");
        // debugLog sends no answer at all.
        assertTrue(view.getResults(id).isEmpty());
        // The log file lives in the app's QuickSetCloud directory, and page messages are prefixed
        // with ### UI:.
        File log = new File(app.getDir("QuickSetCloud", 0), "NevoPlugin.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("### UI: hello from the page"));
    }

    @Test
    public void debugLogPastTheSizeLimitRotatesTheFileAndKeepsTheLogger() throws Exception {
        Logger logger = Logger.singleton();
        logger.setLevel(Logger.Level.DEVELOPER);
        File dir = app.getDir("QuickSetCloud", 0);
        try (RandomAccessFile log = new RandomAccessFile(new File(dir, "NevoPlugin.log"), "rw")) {
            // A 5 MiB file reaches the size limit, so the next write rotates it to
            // NevoPlugin-1.log.
            log.setLength(5 * 1024 * 1024);
        }
        exec("debugLog", "past the limit");
        assertTrue(new File(dir, "NevoPlugin-1.log").exists());
        // Rotation keeps the same Logger instance.
        assertSame(logger, Logger.singleton());
    }

    @Test
    public void isDebugMode() throws Exception {
        assertFalse(call("isDebugMode").getBoolean("result"));
    }

    @Test
    public void bluetoothTurnedOffPushesDisconnectedAndAsksToTurnItOn() throws Exception {
        String status = exec("registerConnectionStatus");
        // Grants the Bluetooth permissions before the state change is broadcast.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Broadcasts Bluetooth off; idling the main looper delivers it to the registered receiver.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The page hears disconnected with an empty address, and the activity asks the user to
        // enable Bluetooth.
        assertEquals("{\"status\":false,\"Address\":\"\"}", result(status, 1).getMessage());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedPermissionShowsTheMessageAndLeadsToTheAppsSettings() {
        MainActivity activity = controller.get();
        // Activity startup asked for fine location first.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.ACCESS_FINE_LOCATION", request.requestedPermissions[0]);
        // Denying the permission shows a dialog with the permission_message string; its positive
        // button opens the app's details screen in Settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(app.getResources().getIdentifier("permission_message", "string", app.getPackageName())),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
