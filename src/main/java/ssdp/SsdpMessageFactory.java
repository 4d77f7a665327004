package ssdp;

import com.elvora.utils.Logger;

/**
 * SSDP message factory.
 */

public class SsdpMessageFactory
{
    /**
     * Parses an SSDP object with information contained in a message.
     * <p>
     *
     * @param message message from remote device
     * @return The parsed discovery message, or null if the message is not supported or illegal.
     */
    public static DiscoveryMessage parseMessage(SsdpMessage message)
    {
        Logger.singleton().devDebug("create response");
        DiscoveryMessage result = null;

        try {
            if (message.isRequest()) {
                // Method and NTS are compared case-sensitively. Other methods such as M-SEARCH,
                // and unknown NTS values, leave the result null.
                if (message.getMethod().equals("NOTIFY")) {
                    String nts = SsdpHeaders.getNotificationSubtype(message);

                    if (nts.equals("ssdp:alive")) {
                        result = new AliveNotification(message);
                    } else if (nts.equals("ssdp:byebye")) {
                        result = new ByebyeNotification(message);
                    } else if (nts.equals("ssdp:update")) {
                        result = new UpdateNotification(message);
                    }
                }
            } else // it is a device response
            {
                // Every status line is treated as a search response, whatever its status code.
                result = new SearchResponse(message);
            }
        } catch (IllegalArgumentException e) {
            // Illegal format
        }

        // Missing required headers and malformed USN, UUID or max-age values all throw
        // IllegalArgumentException, NumberFormatException included, and end here as null.
        return result;
    }

    /**
     * Parses an SSDP object with information contained in a message.
     * <p>
     *
     * @param messageStr message from remote device in String
     * @return If response message: it returns a SearchResponse object, or null
     * if error.
     * If NOTIFY message: if NTS equal "ssdp:alive", it returns an
     * AliveNotification object; if NTS equal "ssdp:byebye", it returns a
     * ByebyeNotification object; if NTS equal "ssdp:update", it returns an
     * UpdateNotification object.
     * If error occurs, it returns null.
     */
    public static DiscoveryMessage parseMessageText(String messageStr)
    {
        DiscoveryMessage result = null;

        try {
            // A first line that is neither a request nor a status line throws here. A null string
            // is not caught and still throws NullPointerException.
            SsdpMessage message = new SsdpMessage(messageStr);
            result = parseMessage(message);
        } catch (IllegalArgumentException e) {
            // If SSDP message is in illegal format
        }

        return result;
    }
}
