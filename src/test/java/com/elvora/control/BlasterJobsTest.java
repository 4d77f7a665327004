package com.elvora.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvora.assets.KeyChartManager;
import com.elvora.devicediscovery.IpBlasterInfo;
import com.elvora.driver.BLEDiscovery;
import com.elvora.utils.Logger;

import blaster.BlasterBase;
import blaster.OfaVariant;
import blaster.SmartControl5Blaster;
import blaster.SmartControlBlaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BleBlaster;

/**
 * The blaster jobs through BlasterManager, as IRManager calls it, over stand-in blasters of the
 * three kinds: "Smart" (OFA 8 EU), "SmArt" (OFA 8 US) and "5mart" (OFA 5 EU).
 */
@RunWith(RobolectricTestRunner.class)
public class BlasterJobsTest {
    private static final String[] NAMES = {"Smart", "SmArt", "5mart"};
    private final Map<String, BleBlaster> blasters = new LinkedHashMap<>();
    private Context context;
    private BlasterManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Logger.initInstance(context);
        KeyChartManager.init();
        List<IpBlasterInfo> bridges = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            BleBlaster blaster = new BleBlaster(NAMES[i], "00:11:22:33:44:5" + i).install(context);
            blasters.put(NAMES[i], blaster);
            // What a BLE discovery lists for it.
            bridges.add(new IpBlasterInfo(blaster.name, blaster.address, blaster.address, 0, blaster.name, false));
        }
        BLEManager.instance(context);
        manager = BlasterManager.singleton();
        manager.addIrBridges(bridges);
    }

    @After
    public void tearDown() {
        BlasterManager.singleton().shutdown();
        BLEManager.instance().close();
    }

    private BleBlaster select(String name) {
        BleBlaster blaster = blasters.get(name);
        assertTrue(manager.selectBlaster(blaster.address));
        return blaster;
    }

    private static int number(byte[] slot) {
        return (slot[1] & 0xFF) << 8 | slot[2] & 0xFF;
    }

    @Test
    public void scanFindsTheThreeBlasterKinds() throws Exception {
        BLEDiscovery discovery = BLEDiscovery.singleton();
        assertTrue(discovery.Start(context, "Smart"));
        Thread.sleep(3000);
        discovery.Stop();
        List<String> found = new ArrayList<>();
        for (IpBlasterInfo info : discovery.getDiscoveredBlasters())
            found.add(info.Name + " " + info.MacAddress);
        found.sort(null);
        assertEquals(Arrays.asList("5mart 00:11:22:33:44:52", "SmArt 00:11:22:33:44:51", "Smart 00:11:22:33:44:50"), found);
    }

    @Test
    public void selectConnectsTheVariantsBlasterAndDeselectDisconnects() {
        Object[][] expected = {{BlasterBase.class, OfaVariant.OFA_8_EU, Constants.ONLINE_APPID_DECORATION_OFA8EUSMART},
                {SmartControlBlaster.class, OfaVariant.OFA_8_US, Constants.ONLINE_APPID_DECORATION_OFA8USSMART},
                {SmartControl5Blaster.class, OfaVariant.OFA_5_EU, Constants.ONLINE_APPID_DECORATION_OFA5SMART}};
        for (int i = 0; i < NAMES.length; i++) {
            BleBlaster blaster = select(NAMES[i]);
            assertTrue(blaster.connected);
            assertEquals(expected[i][0], manager.getCurrentBlaster().getClass());
            assertEquals(expected[i][1], manager.getISOFABlasterName());
            assertEquals(expected[i][2], Constants.ONLINE_APPID_DECORATION_OFASMART);
            assertTrue(manager.selectBlaster(""));
            assertFalse(blaster.connected);
            assertNull(manager.getCurrentBlaster());
        }
    }
}
