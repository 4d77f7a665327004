package ssdp;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * SSDP message tool.
 */
public class SearchRequests
{
    /**
     * Makes an SSDP multicast M-SEARCH message for discovery of devices
     *
     * @param mcastAddress A string. It may be a multicast address:
     *                     "239.255.255.250" for IPv4 network
     *                     "ff02::c" for IPv6 network
     *                     It may also be a string representation of the IP
     *                     address of an interface that will be used to
     *                     multicast.
     * @param mxField      max time that the devices are requested to response
     * @param st           Search target, e.g. "upnp:rootdevice" or
     *                     "ssdp:all"
     * @return Return SsdpMessage object
     */
    public static SsdpMessage createSearchRequest(
        String mcastAddress, int mxField, String st)
    {
        // Builds "M-SEARCH * HTTP/1.1" with CRLF line endings. Headers are written in the order
        // they are added.
        SsdpMessage message =
            new SsdpMessage(
                "M-SEARCH", "*", SsdpMessage.LineEnding.WINDOWS);
        // An IPv6 address is written in brackets, e.g. "[ff02::c]:1900".
        message.addHeader("HOST", String.format(
            mcastAddress.contains(":") ? "[%1$s]:%2$d" : "%1$s:%2$d", mcastAddress, 1900));
        // The MAN value keeps its double quotes.
        message.addHeader("MAN", "\"ssdp:discover\"");
        // MX is written as given, without a range check.
        message.addHeader("MX", String.valueOf(mxField));
        message.addHeader("ST", st);
        return message;
    }

    /**
     * Creates an SSDP multicast M-SEARCH message for discovery of devices
     *
     * @param mcastAddress A string. It may be a multicast address:
     *                     "239.255.255.250" for IPv4 network
     *                     "ff02::c" for IPv6 network
     *                     It may also be a string representation of the IP
     *                     address
     *                     of an interface that will be used to multicast.
     * @param mxField      max time that the devices are requested to response
     * @param rootDevice      whether to search for root devices only
     * @return Return SsdpMessage object
     */
    public static SsdpMessage createSearchRequestForTarget(
        String mcastAddress, int mxField, boolean rootDevice)
    {
        // Without rootDevice every device and service is searched for.
        String st = "ssdp:all"; //default

        if (rootDevice) {
            st = "upnp:rootdevice";
        }

        return createSearchRequest(mcastAddress, mxField, st);
    }

    /**
     * Creates an SSDP multicast M-SEARCH message to an ssdp control point.
     * <p>
     *
     * @param mcastAddress A string. It may be a multicast address:
     *                     "239.255.255.250" for IPv4 network
     *                     "ff02::c" for IPv6 network
     *                     It may also be a string representation of the IP
     *                     address
     *                     of an interface that will be used to multicast.
     * @param rootDevice   whether to search for root devices only
     * @return Return SsdpMessage object with an MX of 3 seconds
     */
    public static SsdpMessage createSearchRequestWithHost(String mcastAddress,
        boolean rootDevice)
    {
        return createSearchRequestForTarget(
            mcastAddress, 3, rootDevice);
    }

    /**
     * Creates an SSDP multicast M-SEARCH message for default target device
     *
     * @param rootDevice whether to search for root devices only
     * @return Return SsdpMessage object sent to the IPv4 multicast address
     */
    public static SsdpMessage createDefaultSearchRequest(boolean rootDevice)
    {
        // Always uses the IPv4 group address; pass another address through
        // createSearchRequestWithHost.
        return createSearchRequestWithHost(
            "239.255.255.250", rootDevice);
    }

    /**
     * Gets SSDP multicast address.
     * <p>
     *
     * @param localAddress IPv4 or IPv6 address used by the local host.
     * @return "239.255.255.250" for IPv4 network and "ff02::c" for IPv6
     * network
     */
    public static String getMulticastAddress(InetAddress localAddress)
    {
        // The address is chosen by address family only; the interface address itself is not used.
        if (localAddress instanceof Inet4Address) {
            return "239.255.255.250";
        } else if (localAddress instanceof Inet6Address) {
            return "ff02::c";
        }

        // A null address or any other InetAddress subclass throws IllegalArgumentException.
        throw new IllegalArgumentException();
    }
}
