package ssdp;

/**
 * Provider of a SSDP location string.
 */
public interface LocationProvider {
  /**
   * Gets the location URL of UPnP device description.
   *
   * @return The location URL.
   */
  String getLocation();
}
