/*
 * Drives CCEIPManager against the ComplexControlEngine singleton while Robolectric shadows play
 * the Wi-Fi and connectivity services. Setup copies the device list into the engine's private CCE
 * folder, reports the "Home" network as connected, starts the manager and waits for two devices.
 * Each test then changes the reported network through setWifi and watches the session, its folder,
 * the device list and the stack info string from qs_get_stack_info. Engine work ends on other
 * threads, so results are polled with waitFor.
 */
package com.elvora.cce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elvora.cce.lib.datatype.CCEDevice;
import com.elvora.cce.lib.module.ComplexControlEngine;
import com.elvora.cce.lib.utils.WifiUtils;
import com.elvora.qs.QS;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The IP control engine driven as IRManager drives it, over the native engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CCEIPManagerTest {
    private Application app;
    private CCEIPManager manager;

    @Before
    public void startOnWifi() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The engine of an app run before this test (IRManager's) outlives the app's end: start from none.
        if (engine() != null) engine().shutdown(true);
        // The devices on the network: the stand-in reads them from the engine's resource folder.
        Files.copy(Paths.get("db/qse_devices.json"), new File(app.getDir("CCE", Context.MODE_PRIVATE), "qse_devices.json").toPath());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // If no WifiUtils instance exists yet, setWifi only sets the shadow state, which the
        // engine reads once started; the SSID keeps its quotes, as WifiManager reports it.
        setWifi("\"Home\"", true);
        manager = new CCEIPManager(app);
        manager.startCCE();
        // Discovery runs in the background, so setup blocks until two devices are listed.
        waitFor(() -> engine().getDevices().size() == 2);
    }

    @After
    public void shutdown() {
        // Runs after every test, so the next setup finds the manager stopped and the engine shut
        // down.
        manager.stopCCE();
        engine().shutdown(true);
    }

    @Test
    public void appStartDiscoversTheNetworksDevices() {
        assertTrue(engine().isCCESessionStarted());
        // The session folder is named after the connected SSID: "Home_" for "\"Home\"".
        assertEquals("Home_", new File(engine().getCCESessionFolder()).getName());
        assertTrue(engine().getDeviceById("lumen-tv-1") != null);
        // The stack info string ends with the discovery state, "discovery on" or "discovery off".
        assertTrue(stackInfo().endsWith("discovery on"));
    }

    @Test
    public void wifiChangeStopsAndRestartsDiscovery() {
        // Losing the link on the same SSID only turns discovery off; regaining it turns discovery
        // back on.
        setWifi("\"Home\"", false);
        waitFor(() -> stackInfo().endsWith("discovery off"));
        setWifi("\"Home\"", true);
        waitFor(() -> stackInfo().endsWith("discovery on"));

        // Moving to another SSID must open a session with a new number and rediscover the two
        // devices.
        long session = engine().getCurrentSession();
        setWifi("\"Office\"", true);
        waitFor(() -> engine().getCurrentSession() != session && engine().getDevices().size() == 2);
        assertEquals("Office_", new File(engine().getCCESessionFolder()).getName());
        assertTrue(stackInfo().endsWith("discovery on"));
    }

    @Test
    public void appEndStopsDiscoveryAndTheSession() {
        // No waitFor here: stopCCE must have ended the session, emptied the device list and
        // stopped discovery by the time it returns.
        manager.stopCCE();
        assertFalse(engine().isCCESessionStarted());
        assertEquals(0, engine().getDevices().size());
        assertTrue(stackInfo().endsWith("discovery off"));
    }

    @Test
    public void devicesBeingListedWhenTheAppEndsAreListedToTheEnd() {
        // An iterator taken before the stop with one device already read; setup made sure a second
        // one exists.
        Iterator<CCEDevice> devices = engine().getDevices().iterator();
        devices.next();
        manager.stopCCE();
        // The list emptied by stopCCE must not affect this iterator, which still yields the second
        // device.
        assertTrue(devices.next() != null);
    }

    @Test
    public void aSlowListenerStillHearsEveryWifiChange() throws Exception {
        // Holds the listener inside its first call until released, so later changes pile up behind
        // it.
        CountDownLatch slow = new CountDownLatch(1);
        // Counts listener calls that finished; all twelve must arrive.
        AtomicInteger heard = new AtomicInteger();
        WifiUtils.singleton(null).registerWifiSSIDChangedListener(new WifiUtils.WifiSSIDChangedListener() {
            @Override
            public void wifiSSIDChanged(String newSSID, String oldSSID, String newIPAddress, boolean connected) {
                try {
                    slow.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                heard.incrementAndGet();
            }

            @Override
            public void IPAddressChanged(String address, String address2) {
            }
        });
        // Twelve changes while the listener is busy with the first: ten wait in the queue, one more
        // waits to be queued. The receiver runs apart from the listeners' thread, as on Android.
        BroadcastReceiver wifi = shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .stream().filter(r -> r.getClass().getEnclosingClass() == WifiUtils.class).findFirst().get();
        // Broadcasts from this thread, alternating disconnected (even i) and connected (odd i) so
        // each of the twelve is a real change of state.
        Thread changes = new Thread(() -> {
            for (int i = 0; i < 12; i++) {
                setNetwork("\"Home\"", i % 2 == 1);
                wifi.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        });
        changes.start();
        // The listener is freed only once the broadcasting thread blocks or ends, so the changes
        // are proven to be held back rather than dropped.
        waitFor(() -> changes.getState() == Thread.State.WAITING || !changes.isAlive());
        slow.countDown();
        // Every one of the twelve changes must reach the listener once it is free.
        waitFor(() -> heard.get() == 12);
    }

    private static ComplexControlEngine engine() {
        return ComplexControlEngine.singleton();
    }

    /**
     * Asks the QS layer for its stack description; a QSException fails the test as an
     * AssertionError.
     */
    private static String stackInfo() {
        try {
            return QS.invoke_function(FunctionInvocation.builder().set_function("qs_get_stack_info").build(), String.class);
        } catch (QSException e) {
            throw new AssertionError(e);
        }
    }

    /** The Wi-Fi network the app sees, announced as Android announces it. */
    private void setWifi(String ssid, boolean connected) {
        setNetwork(ssid, connected);
        // With no WifiUtils instance nothing listens, so only the shadow state changes; otherwise
        // the main looper runs until idle so the receiver has handled the broadcast before this
        // returns.
        if (WifiUtils.singleton(null) != null) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void setNetwork(String ssid, boolean connected) {
        // The SSID goes into a new WifiInfo that WifiManager then reports as its connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A Wi-Fi NetworkInfo whose detailed and plain states both follow connected.
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing first leaves exactly one network, id 1, which is also made the active one.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), network);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /**
     * Polls every 50 ms and fails with "timed out" once 15 seconds pass without the condition
     * holding.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
