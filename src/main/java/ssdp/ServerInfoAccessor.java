package ssdp;

/** Provider of an SSDP server information. */
public interface ServerInfoAccessor {
  /**
   * Gets the extension product name.
   *
   * @return A String representation of the extension element.
   */
  String getExtensionName();

  /**
   * Gets the UPnP version information.
   */
  String getUpnpVersion();

  /**
   * Gets the product version. It will returns the version field of the encoded name.
   *
   * @return The product version.
   */
  String getProductVersion();

  /**
   * Gets the product name. It will returns the product field of the encoded name.
   *
   * @return The product name.
   */
  String getProductName();

  /**
   * Gets the extension value. It will returns the value of the parameter.
   *
   * @return The extension value.
   */
  String getExtensionValue();
}
