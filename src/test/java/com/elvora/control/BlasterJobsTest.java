/*
 * Runs BlasterManager jobs end to end against three BleBlaster objects, one per name in NAMES,
 * installed into the Robolectric application. Setup creates BLEManager with the context before
 * BlasterManager.singleton and hands all three blasters to addIrBridges, so selectBlaster can find
 * them without a scan. Each test selects a blaster by address and drives the manager as IRManager
 * would. It then checks what the blaster object recorded: its link, codesets, slot records, IR
 * sends or FDRA image. Teardown shuts both singletons down.
 */
package com.elvora.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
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
    /**
     * Keeps NAMES order, so tests can index expected values with the same i.
     */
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
            // Index i gives the last address digit: Smart ends in 50, SmArt in 51, 5mart in 52.
            BleBlaster blaster = new BleBlaster(NAMES[i], "00:11:22:33:44:5" + i).install(context);
            blasters.put(NAMES[i], blaster);
            // What a BLE discovery lists for it.
            bridges.add(new IpBlasterInfo(blaster.name, blaster.address, blaster.address, 0, blaster.name, false));
        }
        // The context is passed only here; later calls use the no-argument BLEManager.instance(),
        // which depends on this call having run first.
        BLEManager.instance(context);
        manager = BlasterManager.singleton();
        // Registers the three blasters as known bridges, which selectBlaster looks up by address.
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

    /**
     * Codeset number of a slot record, big-endian in bytes 1 and 2, with byte 0 holding the device
     * type: {1, 0x09, 0x29} gives 2345, and a cleared slot gives 0xFFFF.
     */
    private static int number(byte[] slot) {
        return (slot[1] & 0xFF) << 8 | slot[2] & 0xFF;
    }

    @Test
    public void scanFindsTheThreeBlasterKinds() throws Exception {
        // The manager gets null first and then the scan results; the scan must find each blaster
        // exactly once.
        manager.addIrBridges(null);
        BLEDiscovery discovery = BLEDiscovery.singleton();
        assertTrue(discovery.Start(context, "Smart"));
        // The scan runs for three seconds before it is stopped.
        Thread.sleep(3000);
        discovery.Stop();
        manager.addIrBridges(discovery.getDiscoveredBlasters());
        List<String> found = new ArrayList<>();
        for (IpBlasterInfo info : manager.getIRBridges())
            found.add(info.Name + " " + info.MacAddress);
        // Sorting makes the check independent of order: '5' sorts before 'S', and 'A' (65) before
        // 'a' (97), so SmArt precedes Smart.
        found.sort(null);
        assertEquals(Arrays.asList("5mart 00:11:22:33:44:52", "SmArt 00:11:22:33:44:51", "Smart 00:11:22:33:44:50"), found);
    }

    @Test
    public void selectConnectsTheVariantsBlasterAndDeselectDisconnects() {
        // Per variant: the expected blaster class, OFA variant and online app id decoration.
        Object[][] expected = {{BlasterBase.class, OfaVariant.OFA_8_EU, Constants.ONLINE_APPID_DECORATION_OFA8EUSMART},
                {SmartControlBlaster.class, OfaVariant.OFA_8_US, Constants.ONLINE_APPID_DECORATION_OFA8USSMART},
                {SmartControl5Blaster.class, OfaVariant.OFA_5_EU, Constants.ONLINE_APPID_DECORATION_OFA5SMART}};
        for (int i = 0; i < NAMES.length; i++) {
            BleBlaster blaster = select(NAMES[i]);
            assertTrue(blaster.connected);
            assertEquals(expected[i][0], manager.getCurrentBlaster().getClass());
            assertEquals(expected[i][1], manager.getOfaVariant());
            // Selecting a blaster also sets the shared ONLINE_APPID_DECORATION_OFASMART constant
            // to its variant's decoration.
            assertEquals(expected[i][2], Constants.ONLINE_APPID_DECORATION_OFASMART);
            // An empty address deselects: the blaster is disconnected and there is no current
            // blaster.
            assertTrue(manager.selectBlaster(""));
            assertFalse(blaster.connected);
            assertNull(manager.getCurrentBlaster());
        }
    }

    @Test
    public void loadCodesetStoresItsDataOnTheBlaster() {
        BleBlaster blaster = select("Smart");
        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 0x5A);
        // Status 0 means success; the data is stored under the number after the type letter, 1234
        // for "T1234".
        assertEquals(0, manager.download("T1234", data));
        assertArrayEquals(data, blaster.codesets.get(1234));
    }

    @Test
    public void irKeySentThroughTheActionQueueAndStopped() throws Exception {
        // Function, then what goes out: "T" is type 1 on OFA 8 EU; 0x19 is Power, 0x11 Magic.
        int[][] expected = {{4, 1, 0x19}, {8, 0, 0x19}, {8, 0, 0x11}};
        // The shared action queue sends queued commands to the current blaster without further
        // calls; it is closed in finally, so no queue is left running after a failure.
        IRActionManager actions = IRActionManager.getSingleton();
        try {
            for (int i = 0; i < NAMES.length; i++) {
                BleBlaster blaster = select(NAMES[i]);
                // Codeset T1234, the variant's function number from expected, and the blaster just
                // selected.
                IRCommand press = new IRCommand("T1234", expected[i][0], 0, manager.getCurrentBlaster());
                press.OperationMode = Constants.BlastOperation.KeyClick;
                press.CodesetData = new byte[]{1, 2, 3};
                assertTrue(actions.addIRCommand(press));
                // Waits up to 5 seconds for the blaster to record its first IR send.
                for (long end = System.currentTimeMillis() + 5000; blaster.irSent.isEmpty() && System.currentTimeMillis() < end; )
                    Thread.sleep(10);
                // Each send is recorded as device type, codeset number and key code.
                assertArrayEquals(new int[]{expected[i][1], 1234, expected[i][2]}, blaster.irSent.get(0));
            }
        } finally {
            actions.close();
        }
        // After the queue is closed, a Break command run directly on the last selected blaster
        // (5mart) must still succeed.
        IRCommand stop = new IRCommand("T1234", 8, 0, manager.getCurrentBlaster());
        stop.OperationMode = Constants.BlastOperation.Break;
        assertTrue(stop.execute());
    }

    @Test
    public void irFunctionWithoutDataGivesAnEmptyString() {
        // A function with an empty data list; once attached to a device, its data must read as an
        // empty string.
        IRFunction power = new IRFunction(0x19, "Power", new String[0]);
        new IRDevice("T1000", 6).setFunctions(new ArrayList<>(Arrays.asList(power)));
        assertEquals("", power.getFunctionData());
    }

    @Test
    public void disconnectAllClosesTheGattOfABlasterThatDroppedTheLink() {
        BleBlaster blaster = select("Smart");
        // Taken while linked, so the same Gatt can be checked after the drop.
        BluetoothGatt gatt = BLEManager.instance().getActiveBLEPeripheral().getGatt();
        // The blaster drops the link by itself; the manager is not asked to disconnect.
        shadowOf(gatt).notifyDisconnection(blaster.address);
        assertFalse(blaster.connected);
        BLEManager.instance().disconnectAll();
        // disconnectAll must still close the Gatt of that already-disconnected blaster.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void deviceSlotsReadForEachVariant() {
        // Slot count per variant: 8 for both OFA 8 blasters, 5 for OFA 5.
        int[] counts = {8, 8, 5};
        for (int i = 0; i < NAMES.length; i++) {
            select(NAMES[i]);
            List<IRDevice> slots = manager.getModeSetupRecords();
            assertEquals(counts[i], slots.size());
            // Every blaster starts with the same preset slots, checked as type name, codeset and
            // device modes; slot 1, for example, is STB C1001 with modes C,S,N.
            assertEquals("TV T1000 T", slots.get(0).DeviceTypeName + " " + slots.get(0).Codeset + " " + slots.get(0).DeviceModes);
            assertEquals("STB C1001 C,S,N", slots.get(1).DeviceTypeName + " " + slots.get(1).Codeset + " " + slots.get(1).DeviceModes);
            assertEquals(1003, slots.get(3).CodesetNumber);
            // The type and modes of slot 3 are checked only on 5mart, where they are MEDIA and N.
            if (NAMES[i].equals("5mart"))
                assertEquals("MEDIA N", slots.get(3).DeviceTypeName + " " + slots.get(3).DeviceModes);
        }
    }

    @Test
    public void deviceAddedToASlotForEachVariant() {
        // The type byte written for a TV: 1 on Smart (OFA 8 EU), 0 on the other two.
        int[] tvType = {1, 0, 0};
        for (int i = 0; i < NAMES.length; i++) {
            BleBlaster blaster = select(NAMES[i]);
            assertTrue(manager.addDeviceCodeset(4, "T2345", null));
            assertEquals(tvType[i], blaster.slots.get(4)[0]);
            assertEquals(2345, number(blaster.slots.get(4)));
            // The manager's read-back of slot 4 must show what was written.
            assertEquals("T2345", manager.getModeSetupRecords().get(4).Codeset);
        }
    }

    @Test
    public void deviceDeletedFromItsSlot() {
        for (String name : NAMES) {
            BleBlaster blaster = select(name);
            // Deleting slot 3 writes 0xFFFF as its number and leaves slot 4 at 1004, so later
            // slots do not shift; the read-back shows -1.
            assertTrue(manager.deleteDevice(3));
            assertEquals(0xFFFF, number(blaster.slots.get(3)));
            assertEquals(1004, number(blaster.slots.get(4)));
            assertEquals(-1, manager.getModeSetupRecords().get(3).CodesetNumber);
        }
    }

    @Test
    public void findRemoteSendsTheTimeInBlasterUnits() {
        BleBlaster blaster = select("Smart");
        // A time of 1000 reaches the Smart blaster as 16 units.
        assertTrue(manager.findRemote(1000));
        assertEquals(16, blaster.findRemoteUnits);
    }

    @Test
    public void batteryStatusReadFromTheBlaster() throws Exception {
        select("SmArt");
        JSONObject status = manager.getBatteryStatus();
        // The blaster's battery reply comes back as JSON with status, level and voltage.
        assertEquals("OK", status.getString("status"));
        assertEquals(80, status.getInt("level"));
        assertEquals(3, status.getInt("voltage"));
    }

    @Test
    public void firmwareVersionReadFromTheBlaster() {
        select("5mart");
        assertEquals("1.4.16", manager.getVersion());
    }

    @Test
    public void fdraReadWithProgress() {
        BleBlaster blaster = select("Smart");
        List<Integer> progress = new ArrayList<>();
        // Percentages are logged as they arrive and the final status is logged negated, so a
        // status of 0 shows as 0 after 50 and 100.
        manager.registerFirmwareUpdateCallback(new IFirmwareUpdateCallback() {
            public void updateProgress(int percent) {
                progress.add(percent);
            }

            public void updateFinished(int status) {
                progress.add(-status);
            }
        });
        assertArrayEquals(blaster.fdra, manager.uploadFDRA());
        assertEquals(Arrays.asList(50, 100, 0), progress);
    }

    @Test
    public void fdraWritten() {
        BleBlaster blaster = select("Smart");
        // Three sections of FDRAIMAGE_SECTIONSIZE bytes; byte i is i / 3 cast to byte (0, 0, 0, 1,
        // 1, 1, ...), so a misplaced section shows.
        byte[] image = new byte[3 * Constants.FDRAIMAGE_SECTIONSIZE];
        for (int i = 0; i < image.length; i++)
            image[i] = (byte) (i / 3);
        assertTrue(manager.setFDRA(image));
        assertArrayEquals(image, blaster.fdra);
    }

    @Test
    public void keyMapOfTheConnectedVariant() throws Exception {
        // Mapped key chart size per variant: 49 on Smart, 58 on SmArt, 57 on 5mart; the chart
        // follows the selected blaster.
        int[] counts = {49, 58, 57};
        for (int i = 0; i < NAMES.length; i++) {
            select(NAMES[i]);
            assertEquals(counts[i], KeyChartManager.getOFAMappedKeyChart().length());
        }
    }

    @Test
    public void blasterErrorsComeBackAsStatusCodes() {
        select("Smart");
        // An unknown type letter: the blaster refuses the device type.
        assertFalse(manager.addDeviceCodeset(2, "Z1234", null));
        // The blaster's refusal is kept as its status byte, 0x02 here.
        assertEquals(0x02, manager.getLastBlasterReturnStatus());
        // A codeset neither downloaded nor in a slot.
        assertFalse(manager.testCodeset("T4321", 0x19, null));
        assertEquals(0x01, manager.getLastBlasterReturnStatus());
        // T1000 is the codeset in slot 0, so testing it succeeds with status 0x00.
        assertTrue(manager.testCodeset("T1000", 0x19, null));
        assertEquals(0x00, manager.getLastBlasterReturnStatus());
    }

    @Test
    public void codesetNotAssignedToASlotTheBlasterDoesNotFullyList() {
        for (String name : NAMES) {
            BleBlaster blaster = select(name);
            // Both cases below must make addDeviceCodeset return false on every variant.
            int last = blaster.slots.size() - 1;
            // One slot fewer than asked for, then a slot whose record is a byte short.
            blaster.slots.remove(last);
            assertFalse(manager.addDeviceCodeset(last, "T2345", null));
            blaster.slots.set(last - 1, Arrays.copyOf(blaster.slots.get(last - 1), 9));
            assertFalse(manager.addDeviceCodeset(last - 1, "T2345", null));
        }
    }
}
