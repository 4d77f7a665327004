/*
 * Turns an SSDP search response into a typed object. The superclass parses USN, then init reads
 * CACHE-CONTROL, LOCATION, SERVER and ST, which are required, and DATE, which may be absent. A
 * missing required header or a bad max-age throws IllegalArgumentException out of the constructor.
 * The server getters read the parsed ServerInfo.
 */
package ssdp;

import ssdp.SsdpHeaders.Parameter;
import ssdp.SsdpHeaders.ServerInfo;

/**
 * Represents a search response, which contains information from a device.
 */
public class SearchResponse extends DiscoveryMessage
    implements MaxAgeProvider, LocationProvider, ServerInfoAccessor
{
  private int maxAge;
  /**
   * Empty string when the response has no DATE header, never null.
   */
  private String date;
  private ServerInfo server;
  private String location;
  private String searchTarget;

  /**
   * Creates a search response from a response message.
   *
   * @param msg input message to create the response from
   */
  public SearchResponse(SsdpMessage msg)
  {
    super(msg);

    init(SsdpHeaders.getCacheControl(msg), SsdpHeaders.getDate(msg), SsdpHeaders.getLocation(msg),
        SsdpHeaders.getServer(msg), SsdpHeaders.getSearchTarget(msg));
  }

  private void init(String cacheControl, String date, String location, String server,
      String searchTarget)
  {
    Parameter[] cc = SsdpHeaders.parseCacheControl(cacheControl);
    // max-age is always at index 0 wherever it appeared in the header; e.g. "max-age=120" gives
    // 120.
    this.maxAge = Integer.parseInt(cc[0].value);
    this.date = date;
    this.location = location;
    // A SERVER value with fewer than three tokens, or whose second token is not named UPnP,
    // becomes an empty ServerInfo, and the getters then return "". For example, "OS/1.0 UPnP/1.1
    // Lib/2.0" gives product OS 1.0, UPnP version 1.1 and first extension Lib 2.0.
    this.server = SsdpHeaders.parseServer(server);
    this.searchTarget = searchTarget;
  }


  @Override public int getMaxAge()
  {
    return maxAge;
  }


  @Override public String getExtensionName()
  {
    return this.server.getFirstExtension().name;
  }


  @Override public String getUpnpVersion()
  {
    return this.server.upnp.value;
  }


  @Override public String getProductVersion()
  {
    return this.server.product.value;
  }


  @Override public String getProductName()
  {
    return this.server.product.name;
  }


  @Override public String getExtensionValue()
  {
    return this.server.getFirstExtension().value;
  }

  @Override public String getLocation()
  {
    return this.location;
  }

  public String getDate()
  {
    return this.date;
  }

  public String getSearchTarget()
  {
    return this.searchTarget;
  }
}
