/*
 * A background thread answers each M-SEARCH whose ST is upnp:rootdevice, this device's UDN, its
 * device type or ssdp:all with one unicast reply until close shuts the socket. It never multicasts
 * the NOTIFY announcements that a UPnP device sends.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a UPnP device on the network (tests and runs). It answers SSDP M-SEARCH requests
 * sent to 239.255.255.250:1900 (and ff02::c) on the interface of the local address it is given
 * (127.0.0.1 keeps all traffic on loopback) with a search response whose LOCATION is its device
 * description, served over HTTP on that address and built from the name, maker, model and type
 * (model description) it is given.
 */
public class UPnPDeviceStandIn implements Closeable {
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private final String udn = "uuid:" + UUID.randomUUID();
    private final HttpServer http;
    private final MulticastSocket ssdp;
    private final Thread answerer;

    public UPnPDeviceStandIn(String localAddress, String name, String maker, String model, String type)
            throws IOException {
        InetAddress local = InetAddress.getByName(localAddress);
        byte[] description = ("<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>" + name + "</friendlyName>"
                + "<manufacturer>" + maker + "</manufacturer><modelName>" + model + "</modelName>"
                + "<modelDescription>" + type + "</modelDescription><UDN>" + udn + "</UDN></device></root>\n")
                .getBytes(StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/description.xml", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
            exchange.sendResponseHeaders(200, description.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(description);
            }
        });
        http.start();
        String location = "http://" + local.getHostAddress() + ":" + http.getAddress().getPort() + "/description.xml";

        NetworkInterface ni = NetworkInterface.getByInetAddress(local);
        ssdp = new MulticastSocket(1900);
        ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 0), ni);
        try {
            ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName("ff02::c"), 0), ni);
        } catch (IOException e) {
            // no IPv6 on this interface: IPv4 only
        }
        answerer = new Thread(() -> answer(location), "UPnPDeviceStandIn");
        answerer.start();
    }

    private void answer(String location) {
        Pattern stHeader = Pattern.compile("(?im)^ST:\\s*(\\S+)\\s*$");
        byte[] buf = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                ssdp.receive(request);
                String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
                Matcher st = stHeader.matcher(text);
                if (!text.startsWith("M-SEARCH") || !st.find()) {
                    continue;
                }
                String target = st.group(1);
                // ssdp:all gets a single reply, for the root device, where a UPnP device sends one
                // reply each for its root, UDN, device type and services.
                if (target.equals("ssdp:all")) {
                    target = "upnp:rootdevice";
                } else if (!target.equals("upnp:rootdevice") && !target.equals(udn) && !target.equals(DEVICE_TYPE)) {
                    continue;
                }
                String response = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: " + location + "\r\n"
                        + "SERVER: " + System.getProperty("os.name").replace(' ', '_') + "/"
                        + System.getProperty("os.version") + " UPnP/1.0 UPnPDeviceStandIn/1.0\r\n"
                        + "ST: " + target + "\r\n"
                        + "USN: " + (target.equals(udn) ? udn : udn + "::" + target) + "\r\n\r\n";
                byte[] out = response.getBytes(StandardCharsets.UTF_8);
                // The reply goes out at once and the request's MX is ignored, where a UPnP device
                // waits a random time of up to MX seconds.
                ssdp.send(new DatagramPacket(out, out.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed, or a reply that could not be sent
            }
        }
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
        try {
            answerer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
