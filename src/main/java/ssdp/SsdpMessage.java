/*
 * Models an HTTP-style SSDP message: either a request (method, URI, version) or a status response
 * (version, code, reason), plus an ordered header list. One constructor parses received text. The
 * others build an outgoing request, whose headers are appended with addHeader and rendered by
 * toString with the chosen line ending. Header lookup is a linear scan where the first match wins,
 * and isRequest and getMethod tell requests from responses.
 */
package ssdp;

import com.elvora.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a class for manipulating SSDP message as a HTTP-like message.
 */
public class SsdpMessage
{
    /**
     * Separator written by toString; it is detected from the text for parsed messages and chosen
     * through LineEnding for built ones.
     */
    private String lineEnding;
    /**
     * Selects whether method and uri or statusCode and reasonPhrase are meaningful; the other pair
     * stays unset.
     */
    private boolean request = false;
    private String method;
    private String uri;

    private String version;
    private int statusCode;
    private String reasonPhrase;

    /**
     * Kept in arrival or insertion order, duplicates included.
     */
    private ArrayList<Header> headers;

    /**
     * Creates SsdpMessage from HTTP header.
     *
     * @param header Header message to construct a SsdpMessage object.
     */
    public SsdpMessage(String header)
    {
        // The line ending is CRLF if the text has one; otherwise a lone CR if there is no LF;
        // otherwise LF, which is also chosen for text with no breaks at all.
        lineEnding = "\r\n";
        if (!header.contains("\r\n")) {
            if (!header.contains("\n") && header.contains("\r")) {
                lineEnding = "\r";
            } else {
                lineEnding = "\n";
            }
        }

        // Splitting on runs of CR and LF drops blank lines, so any text after the header block is
        // also tried as header lines.
        String[] lines = header.split("[\r\n]+");
        // Accepts a request line such as "NOTIFY * HTTP/1.1" (method NOTIFY, URI *, version 1.1)
        // or a status line such as "HTTP/1.1 200 OK" (code 200, reason OK).
        Pattern firstLineGrammar = Pattern.compile(
            "(([^\\s]+)\\s+(.*?)\\s+)?HTTP\\/(\\d+.\\d+)(\\s+(\\d{3})\\s+(\\w[\\w\\s]*))?");
        Matcher m = firstLineGrammar.matcher(lines[0]);

        if (!m.matches()) {
            Logger.singleton().debug("not header:" + header);

            throw new IllegalArgumentException();
        }

        if (m.group(1) != null) { // This is a request line
            this.method = m.group(2);
            this.uri = m.group(3);

            if (uri == null) {
                uri = "";
            }

            this.request = true;
        } else // This is a status line
        {
            // A bare "HTTP/1.1", with neither a request prefix nor a status part, is rejected.
            if (m.group(5) == null) {
                Logger.singleton().debug("header mismatch:" + header);

                throw new IllegalArgumentException();
            }

            this.statusCode = Integer.parseInt(m.group(6));
            this.reasonPhrase = m.group(7);
            this.request = false;
        }

        this.version = m.group(4);

        this.headers = new ArrayList<>();
        // A header line is "name: value" where the name holds no spaces or colons; e.g.
        // "CACHE-CONTROL: max-age=1800" gives name CACHE-CONTROL and value max-age=1800.
        Pattern headerPattern = Pattern.compile("([^\\s\\:]*):\\s*(.*)?");

        for (int i = 1; i < lines.length; i += 1) {
            Matcher m2 = headerPattern.matcher(lines[i]);

            // A malformed line is logged and skipped rather than failing the whole message.
            if (!m2.matches()) {
                Logger.singleton().debug("Mismatch field:" + lines[i]);

                continue;
            }

            if (m2.group(2) == null) {
                headers.add(new Header(m2.group(1), ""));
            } else {
                headers.add(new Header(m2.group(1), m2.group(2)));
            }
        }
    }

    /**
     * Creates request for SSDP. Using 1.1 version by default.
     *
     * @param method         Request method.
     * @param uri      Request URI.
     * @param lineEnding Styles of newline character
     */
    public SsdpMessage(String method, String uri, LineEnding lineEnding)
    {
        // Defaults the version to 1.1; the status fields stay unset because this always builds a
        // request.
        this(method, uri, "1.1", lineEnding);
    }

    /**
     * Creates request for SSDP.
     *
     * @param method         Request method.
     * @param uri      Request URI.
     * @param version        Request version.
     * @param lineEnding Styles of newline character.
     */
    public SsdpMessage(String method, String uri, String version, LineEnding lineEnding)
    {
        init(version, lineEnding);
        this.request = true;
        this.method = method;
        this.uri = uri;
    }

    /**
     * Shared setup for built requests: it maps the enum to the literal ending that toString writes
     * and starts the empty header list that addHeader needs.
     */
    private void init(String version, LineEnding lineEnding)
    {
        switch (lineEnding) {
            case UNIX:
                this.lineEnding = "\n"; break;
            case WINDOWS:
                this.lineEnding = "\r\n"; break;
            case MAC:
                this.lineEnding = "\r"; break;
            case SYSTEM:
                this.lineEnding = System.getProperty("line.separator"); break;
        }

        this.version = version;
        this.headers = new ArrayList<>();
    }

    String getMethod()
    {
        // Returns "" for responses, so callers can compare the method without a null check.
        return request ? method : "";
    }

    /**
     * Returns the value of the first matching header, or null if none. ignoreCase selects
     * case-insensitive name matching.
     */
    public String getHeaderValue(String name, boolean ignoreCase)
    {
        for (Header header : headers) {
            if (ignoreCase ? header.name.equalsIgnoreCase(name) : header.name.equals(name)) {
                return header.value;
            }
        }

        return null;
    }

    /**
     * Appends without looking for an existing name, so duplicates are kept and getHeaderValue
     * returns the earliest.
     */
    void addHeader(String name, String value)
    {
        headers.add(new Header(name, value));
    }

    boolean isRequest()
    {
        return request;
    }

    /**
     * Writes the start line, then each header as "name: value" in insertion order, each followed
     * by the line ending, then one more ending to close the block. For example, a built M-SEARCH
     * with WINDOWS gives "M-SEARCH * HTTP/1.1\r\nHOST: ...\r\n...\r\n\r\n".
     */
    @Override
    public String toString()
    {
        String header = "";

        if (this.request) {
            header = header + this.method;

            if (uri != null) {
                header = header + " " + uri + " ";
            }
        }

        header = header + "HTTP/" + this.version;

        if (!this.request) {
            header = header + " " + this.statusCode + " " + this.reasonPhrase;
        }

        header = header + lineEnding;

        for (Header line : headers) {
            header = header + line.name + ": " + line.value + lineEnding;
        }

        header = header + lineEnding;

        return header;
    }

    private static class Header
    {
        public String name, value;

        public Header(String name, String value)
        {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Line-ending styles mapped in init; SYSTEM uses the platform line separator.
     */
    enum LineEnding
    {
        UNIX, WINDOWS, MAC, SYSTEM
    }
}
