package ssdp;

import com.elvora.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SSDP header tools.
 */

public class SsdpHeaders
{
    /**
     * Gets header 'CACHE-CONTROL'.
     *
     * @param message HTTP message.
     * @return Field value
     */
    public static String getCacheControl(SsdpMessage message)
    {
        return getHeader(message, "CACHE-CONTROL", true);
    }

    /**
     * Gets header 'DATE'.
     *
     * @param message HTTP message.
     * @return Field value
     */
    public static String getDate(SsdpMessage message)
    {
        // DATE is optional: when absent an empty string is returned instead of throwing.
        return getHeader(message, "DATE", false);
    }

    /**
     * Gets header 'LOCATION'.
     *
     * @param message HTTP message.
     * @return Field value
     */
    public static String getLocation(SsdpMessage message)
    {
        return getHeader(message, "LOCATION", true);
    }

    /**
     * Gets header 'NT'
     *
     * @param message HTTP message.
     * @return Field value
     */
    public static String getNotificationType(SsdpMessage message)
    {
        return getHeader(message, "NT", true);
    }

    /**
     * Gets header 'NTS'
     *
     * @param message HTTP message, mandatory
     * @return Field value
     */
    public static String getNotificationSubtype(SsdpMessage message)
    {
        return getHeader(message, "NTS", true);
    }

    /**
     * Gets header 'ST'
     *
     * @param message HTTP message, mandatory
     * @return Field value
     */
    public static String getSearchTarget(SsdpMessage message)
    {
        return getHeader(message, "ST", true);
    }

    /**
     * Gets header 'SERVER'
     *
     * @param message HTTP message, mandatory
     * @return Field value
     */
    public static String getServer(SsdpMessage message)
    {
        return getHeader(message, "SERVER", true);
    }

    /**
     * Gets header 'USN'
     *
     * @param message HTTP message, mandatory
     * @return Field value
     */
    public static String getUsn(SsdpMessage message)
    {
        return getHeader(message, "USN", true);
    }

    /**
     * Looks fields up case-insensitively, and the first matching header wins. When required is true
     * a missing field throws IllegalArgumentException; otherwise an empty string is returned, so
     * the result is never null.
     */
    private static String getHeader(SsdpMessage message, String fieldName, boolean required)
    {
        String field = message.getHeaderValue(fieldName, true);

        if (field == null) {
            if (required) {
                Logger.singleton().debug("unable to get field " + fieldName);

                throw new IllegalArgumentException();
            }

            field = "";
        }

        return field;
    }

    public static class Parameter
    {
        public String name;
        public String value;

        public Parameter()
        {
            this("", "");
        }

        public Parameter(String name, String value)
        {
            this.name = name;
            this.value = value;

            // Values are never null; the name is kept as given.
            if (this.value == null) {
                this.value = "";
            }
        }
    }

    /**
     * Parses SSDP header field "CACHE-CONTROL".
     * <p>
     *
     * @param field Field value.
     * @return The arguments, the first argument being 'max-age'. Throws
     * IllegalArgumentException if the 'max-age' argument is missing.
     */
    public static Parameter[] parseCacheControl(String field)
    {
        ArrayList<Parameter> parameters = new ArrayList<>();

        // Matches name=value tokens with optional spaces around '='; tokens without '=' are
        // skipped. "max-age = 1800" gives ("max-age", "1800").
        Pattern p = Pattern.compile("([^\\s]+)\\s*=\\s*([^\\s]*)");
        Matcher m = p.matcher(field);
        boolean missingParameter = true;

        while (m.find()) {
            if (m.group(1).equals("max-age")) {
                // max-age is moved to index 0 so callers can read cc[0]; if it is repeated, the
                // last occurrence ends up first.
                parameters.add(0, new Parameter(m.group(1), m.group(2)));
                missingParameter = false;

                continue;
            }

            parameters.add(new Parameter(m.group(1), m.group(2)));
        }

        // The value is not checked, so parsing it as an integer can still throw.
        if (missingParameter) {
            throw new IllegalArgumentException();
        }

        return parameters.toArray(new Parameter[0]);
    }

    public static class ServerInfo
    {
        public Parameter product;
        public Parameter upnp;
        public Parameter[] extensions;

        public ServerInfo()
        {
            this(new Parameter(), new Parameter(), new Parameter[0]);
        }

        public ServerInfo(Parameter product, Parameter upnp, Parameter[] extensions)
        {
            this.product = product;
            this.upnp = upnp;
            this.extensions = extensions;
        }

        /**
         * Returns an empty parameter rather than null when there are no extensions.
         */
        public Parameter getFirstExtension()
        {
            if (extensions.length > 0) {
                return extensions[0];
            }

            return new Parameter();
        }
    }

    /**
     * Parses SSDP header field "SERVER".
     * <p>
     *
     * @param field Field value.
     * @return If the Field value has at least three elements and the second one is the 'UPnP'
     * parameter: the product, the UPnP version and all additional elements as extensions.
     * Otherwise: an empty server information.
     */
    public static ServerInfo parseServer(String field)
    {
        ArrayList<Parameter> parameters = new ArrayList<>();

        String[] elements;
        Pattern commaPattern = Pattern.compile("\\s*,\\s*");

        // Elements are comma separated when any comma is present, otherwise whitespace separated.
        if (commaPattern.matcher(field).find()) {
            elements = commaPattern.split(field);
        } else {
            elements = field.split("\\s+");
        }

        Pattern p = Pattern.compile("/");

        for (String element : elements) {
            int nameEnd = element.length();
            int valueStart = element.length();
            Matcher m = p.matcher(element);

            // The last '/' splits name from value: "a/b/c" gives ("a/b", "c"). Without a '/' the
            // value is empty.
            while (m.find()) {
                nameEnd = m.start();
                valueStart = m.end();
            }

            String name = element.substring(0, nameEnd);
            String value = "";

            if (valueStart < element.length()) {
                value = element.substring(valueStart);
            }

            parameters.add(new Parameter(name, value));
        }

        // "Linux/3.14 UPnP/1.0 Product/2.1" gives product (Linux, 3.14), upnp (UPnP, 1.0) and
        // extension (Product, 2.1). 'UPnP' is matched case-sensitively; otherwise all fields are
        // empty.
        if (parameters.size() < 3 || !parameters.get(1).name.equals("UPnP")) {
            return new ServerInfo();
        }

        return new ServerInfo(
            parameters.get(0), parameters.get(1),
            parameters.subList(2, parameters.size()).toArray(new Parameter[0])
        );
    }
}
