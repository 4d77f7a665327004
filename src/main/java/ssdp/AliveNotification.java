/*
 * Turns an ssdp:alive message into a typed object. The superclass constructors parse USN and NT,
 * then init reads CACHE-CONTROL, LOCATION and SERVER. All three are required, so a missing one
 * throws IllegalArgumentException and no object is built. The server getters then read from the
 * parsed ServerInfo.
 */
package ssdp;

import ssdp.SsdpHeaders.Parameter;
import ssdp.SsdpHeaders.ServerInfo;

/**
 * Model of an "ssdp:alive" notification message.
 */
public class AliveNotification extends Notification
    implements MaxAgeProvider, LocationProvider, ServerInfoAccessor
{
  private String location;
  private ServerInfo server;
  private int maxAge;

  /**
   * Creates an alive notification from an advertisement message.
   *
   * @param message input message to create the notification from
   */
  public AliveNotification(SsdpMessage message)
  {
    super(message);
    init(SsdpHeaders.getCacheControl(message), SsdpHeaders.getLocation(message),
        SsdpHeaders.getServer(message));
  }

  private void init(String cacheControl, String location, String server)
  {
    // parseCacheControl moves max-age to index 0, so cc[0] is always it; e.g. "max-age=1800" gives
    // maxAge 1800. A non-numeric value throws NumberFormatException, which is an
    // IllegalArgumentException.
    Parameter[] cc = SsdpHeaders.parseCacheControl(cacheControl);
    this.maxAge = Integer.parseInt(cc[0].value);
    this.location = location;
    this.server = SsdpHeaders.parseServer(server);
  }


  @Override public int getMaxAge()
  {
    return maxAge;
  }

  @Override public String getExtensionName()
  {
    // With no extensions, getFirstExtension returns an empty Parameter, so this returns "" instead
    // of failing.
    return server.getFirstExtension().name;
  }

  @Override public String getUpnpVersion()
  {
    return server.upnp.value;
  }

  @Override public String getProductVersion()
  {
    return server.product.value;
  }

  @Override public String getProductName()
  {
    return server.product.name;
  }

  @Override public String getExtensionValue()
  {
    return server.getFirstExtension().value;
  }

  @Override public String getLocation()
  {
    return this.location;
  }
}
