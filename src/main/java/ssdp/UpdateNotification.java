/*
 * Represents ssdp:update. After the superclass parses USN and NT, it also keeps the required
 * LOCATION header as given.
 */
package ssdp;

/**
 * Represents ssdp:update notification message.
 */
public class UpdateNotification extends Notification implements LocationProvider
{
  private String location;
  public UpdateNotification(SsdpMessage message)
  {
    super(message);

    this.location = SsdpHeaders.getLocation(message);
  }

  @Override public String getLocation()
  {
    return this.location;
  }
}
