/*
 * Tests SSDP device discovery against a UPnP device answering on the loopback address, and the
 * parsing of SSDP messages and device descriptions. Tests that touch the network first set the
 * ssdp.localAddress system property to loopback. setUp reports a connected Wi-Fi network as active
 * through Robolectric's ConnectivityManager shadow. IPDeviceDiscovery is a singleton: initInstance
 * creates it, and destroyInstance stops discovery and clears it, after which getInstance returns
 * null.
 */
package com.elvora.devicediscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvora.control.IPDeviceDiscovery;
import com.elvora.control.IPDeviceInfo;
import com.elvora.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xmlpull.v1.XmlPullParserException;

import ssdp.AliveNotification;
import ssdp.ByebyeNotification;
import ssdp.SearchRequests;
import ssdp.SearchResponse;
import ssdp.SsdpMessageFactory;
import ssdp.UpdateNotification;
import standin.UPnPDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class IPDiscoveryTest {
    /**
     * The uuid part of the USN. The parsing test cuts off its five-character "uuid:" prefix to
     * compare it with the parsed UUID, and swaps it for a short uuid to get a USN that is
     * rejected.
     */
    private static final String UUID = "uuid:2fac1234-31f8-11b4-a222-08002b34c003";
    /**
     * A complete SSDP search response with CRLF line ends and the blank line that ends the
     * headers. The parsing test builds broken variants from it by string replacement, such as
     * renaming LOCATION or making the max-age value non-numeric.
     */
    private static final String RESPONSE = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age = 1800\r\n"
            + "LOCATION: http://127.0.0.1:49152/dev/desc.xml\r\nSERVER: Linux/3.14 UPnP/1.0 Renderer/2.1\r\n"
            + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
            + "USN: " + UUID + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Logger gets its instance from the application before any code under test runs.
        Logger.initInstance(app);
        // Marks a connected Wi-Fi network as the active one, so code that asks ConnectivityManager
        // for the active network sees Wi-Fi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** IRManager.startIPDiscovery's path: initInstance, startIPDiscovery, a device found, destroyInstance. */
    @Test
    public void discoveryFindsTheDeviceOnThisMachineAndStops() throws Exception {
        // Makes SSDP use the loopback interface, where the device object below answers.
        System.setProperty("ssdp.localAddress", "127.0.0.1");
        BlockingQueue<UPnPDevice> found = new LinkedBlockingQueue<>();
        CountDownLatch stopped = new CountDownLatch(1);
        // The device object is closed at the end of the try, after discovery has been destroyed.
        try (UPnPDeviceStandIn tv = new UPnPDeviceStandIn("127.0.0.1", "Living Room", "Acme Electronics Inc.", "AX-55", "Smart TV")) {
            // The listener only queues found devices and releases the latch when discovery stops;
            // the other callbacks do nothing.
            IPDeviceDiscovery discovery = IPDeviceDiscovery.initInstance(app, true, new DeviceDiscoveryEventListener() {
                public void discoveryStarted() {}
                public void discoveryStopped() { stopped.countDown(); }
                public void deviceFound(UPnPDevice device, UPnPDevice[] devices) { found.add(device); }
                public void deviceUpdated(UPnPDevice device, UPnPDevice[] devices) {}
                public void deviceRemoved(UPnPDevice device, UPnPDevice[] devices) {}
            });
            assertFalse(discovery.isDiscovering());
            assertTrue(discovery.startIPDiscovery());
            // Other SSDP devices on the machine may answer too, so found devices are drained until
            // the one with the expected friendly name arrives; each poll waits up to 10 s.
            UPnPDevice device = found.poll(10, TimeUnit.SECONDS);
            while (!device.getFriendlyName().equals("Living Room")) {
                device = found.poll(10, TimeUnit.SECONDS);
            }
            assertTrue(discovery.isDiscovering());
            // searchIPDescription turns the device description into IPDeviceInfo. Here the test
            // expects the brand to be the manufacturer's first word, and the mode to be TV for the
            // device type Smart TV.
            IPDeviceInfo info = discovery.searchIPDescription(device);
            assertEquals("Acme Electronics Inc.", device.getManufacturer());
            assertEquals("Acme", info.Brand);
            assertEquals("AX-55", info.ModelNumber);
            assertEquals("Smart TV", info.DeviceType);
            assertEquals("TV", info.Modes);
            assertEquals("127.0.0.1", device.getLocation().getHost());

            // Destroying the instance stops discovery, and discoveryStopped releases the latch
            // awaited below.
            IPDeviceDiscovery.destroyInstance();
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
            assertFalse(discovery.isDiscovering());
            assertNull(IPDeviceDiscovery.getInstance());
        }
    }

    /** A suspend right after the start, before the discovery thread has its socket, ends the thread at once. */
    @Test
    public void suspendRightAfterStartEndsDiscovery() {
        System.setProperty("ssdp.localAddress", "127.0.0.1");
        // Uses DeviceDiscoverer directly, without the IPDeviceDiscovery singleton.
        DeviceDiscoverer discoverer = new DeviceDiscoverer(app);
        discoverer.startDiscovery(false, null);
        long start = System.nanoTime();
        // suspend runs with no wait after the start, so the discovery thread may not have opened
        // its socket yet. The test only requires suspend to return within 10 s rather than block.
        discoverer.suspend();
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));
    }

    /** A description whose reading fails midway: the connection is closed. */
    @Test
    public void failedDescriptionFetchClosesConnection() throws Exception {
        // A server with a backlog of one connection, on loopback, on a port the system picks.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // lookup runs on its own thread because it blocks on the HTTP exchange that the server
            // side drives below.
            Thread client = new Thread(() -> new LocationCache().lookup("http://127.0.0.1:" + server.getLocalPort() + "/d.xml", 1800));
            client.start();
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads the request headers up to the empty line that ends them.
                while (!in.readLine().isEmpty()) {}
                // A chunked response whose chunk size is not hexadecimal, so reading the body
                // fails once the headers are in.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\n".getBytes());
                s.setSoTimeout(5000);
                // read returns -1 only after the client has closed its end. With the 5 s timeout,
                // a connection left open ends in a SocketTimeoutException and the test fails.
                assertEquals(-1, s.getInputStream().read());
            }
            // Waits for lookup to return after its failure.
            client.join();
        }
    }

    @Test
    public void ssdpMessagesAndUsns() {
        // parseMessageText chooses the message class from the start line and headers; an HTTP 200
        // answer gives a SearchResponse.
        SearchResponse r = (SearchResponse) SsdpMessageFactory.parseMessageText(RESPONSE);
        assertEquals(1800, r.getMaxAge());
        assertEquals("http://127.0.0.1:49152/dev/desc.xml", r.getLocation());
        // The SERVER value splits into product name, product version, UPnP version, extension name
        // and extension value, which are joined here with spaces for a single comparison.
        assertEquals("Linux 3.14 1.0 Renderer 2.1", r.getProductName() + " " + r.getProductVersion() + " "
                + r.getUpnpVersion() + " " + r.getExtensionName() + " " + r.getExtensionValue());
        // A response without a DATE header gives an empty date, not null.
        assertEquals("", r.getDate());
        assertEquals("urn:schemas-upnp-org:device:MediaRenderer:1", r.getUsn().getUrn().toString());
        assertEquals(UUID.substring(5), r.getUsn().getUuid().toString());

        // A NOTIFY message with LF line ends and its NTS value left open, so the three parses
        // below differ only in ssdp:alive, ssdp:byebye or ssdp:update.
        String notify = "NOTIFY * HTTP/1.1\nHOST: 239.255.255.250:1900\nNT: " + UUID + "\nUSN: " + UUID
                + "\nCACHE-CONTROL: max-age=900\nLOCATION: http://127.0.0.1/d.xml\nSERVER: x\nNTS: ";
        AliveNotification alive = (AliveNotification) SsdpMessageFactory.parseMessageText(notify + "ssdp:alive\n");
        assertEquals(900, alive.getMaxAge());
        // The SERVER value x has no product part, so the product name is empty.
        assertEquals("", alive.getProductName());
        ByebyeNotification byebye = (ByebyeNotification) SsdpMessageFactory.parseMessageText(notify + "ssdp:byebye\n");
        // A USN that is only a uuid has no URN, and its string form is the uuid with its prefix.
        assertNull(byebye.getUsn().getUrn());
        assertEquals(UUID, byebye.getUsn().toString());
        assertTrue(SsdpMessageFactory.parseMessageText(notify + "ssdp:update\n") instanceof UpdateNotification);

        // Requests other than NOTIFY, missing headers, bad USNs and bad first lines give no message.
        assertNull(SsdpMessageFactory.parseMessageText(SearchRequests.createDefaultSearchRequest(false).toString()));
        // An IPv6 host is put in square brackets before the SSDP port.
        assertEquals("[ff02::c]:1900", SearchRequests.createSearchRequestWithHost("ff02::c", false).getHeaderValue("HOST", true));
        assertNull(SsdpMessageFactory.parseMessageText(RESPONSE.replace("LOCATION", "X-LOCATION")));
        assertNull(SsdpMessageFactory.parseMessageText(RESPONSE.replace(UUID, "uuid:1234")));
        // A non-numeric max-age also gives no message.
        assertNull(SsdpMessageFactory.parseMessageText(RESPONSE.replace("1800", "soon")));
        assertNull(SsdpMessageFactory.parseMessageText("hello\r\n\r\n"));
    }

    @Test
    public void deviceDescriptionReading() throws Exception {
        SearchResponse r = (SearchResponse) SsdpMessageFactory.parseMessageText(RESPONSE);
        // A description with a spec version, a one-icon list and a nested device list; the
        // asserted values all come from the outer device.
        UPnPDevice d = new UPnPDevice(r, "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + " <specVersion><major>1</major><minor>0</minor></specVersion>\n <URLBase>x</URLBase>\n"
                + " <device>\n  <deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
                + "  <friendlyName>[TV] 55X</friendlyName><manufacturer>LG Electronics</manufacturer>\n"
                + "  <modelName>LG TV</modelName><modelDescription></modelDescription>\n"
                + "  <iconList><icon><mimetype>image/png</mimetype><width>48</width><url>icon.png</url></icon></iconList>\n"
                + "  <deviceList><device><friendlyName>inner</friendlyName></device></deviceList>\n </device>\n</root>");
        assertEquals("1.0", d.getDescriptionVersion());
        assertEquals("[TV] 55X", d.getFriendlyName());
        assertEquals("urn:schemas-upnp-org:device:MediaRenderer:1", d.getDeviceType().toString());
        assertEquals(1, d.getIcons().length);
        // A media renderer cannot be excluded, while the internet gateway device below can.
        assertFalse(d.canBeExcluded());
        // An unclosed element makes the XML parser throw.
        assertThrows(XmlPullParserException.class, () -> new UPnPDevice(r, "<root><device></root>"));
        assertTrue(new UPnPDevice(r, "<root><device><deviceType>urn:schemas-upnp-org:device:InternetGatewayDevice:1"
                + "</deviceType></device></root>").canBeExcluded());

        // A description without a device type and with an empty icon url: the device is built and stored.
        String plain = "<root><device><friendlyName>Hub</friendlyName><iconList><icon><url></url></icon></iconList></device></root>";
        assertEquals(1, new UPnPDevice(r, plain).getIcons().length);
        // A second device built from the same response and description gives SAME_RECORD_EXIST
        // instead of a second entry.
        DeviceRegistry registry = new DeviceRegistry();
        assertEquals(DeviceRegistry.AddResult.ADD_SUCCESS, registry.add(new UPnPDevice(r, plain)));
        assertEquals(DeviceRegistry.AddResult.SAME_RECORD_EXIST, registry.add(new UPnPDevice(r, plain)));

        // The IP device fields: brand without its suffix, the "[TV]" model, unknown and AV receiver types.
        IPDeviceDiscovery discovery = IPDeviceDiscovery.initInstance(app, false, null);
        // Per the asserts, the "[TV]" prefix is cut off the friendly name, leaving " 55X" with its
        // leading space, and a media renderer with an empty model description maps to the Unknown
        // mode.
        IPDeviceInfo info = discovery.searchIPDescription(d);
        assertEquals("LG", info.Brand);
        assertEquals(" 55X", info.ModelNumber);
        assertEquals("Unknown", info.Modes);
        // updateDescription replaces the description of the existing device in place; a model
        // description of AV Receiver maps to the Audio mode.
        d.updateDescription("<root><device><friendlyName>Amp</friendlyName><manufacturer>Yamaha</manufacturer>"
                + "<modelName>RX</modelName><modelDescription>AV Receiver</modelDescription></device></root>");
        info = discovery.searchIPDescription(d);
        assertEquals("Yamaha", info.Brand);
        assertEquals("Audio", info.Modes);
        // Clears the singleton so later tests create a fresh one.
        IPDeviceDiscovery.destroyInstance();
    }
}
