/*
 * Adds the required NT header, parsed as a Usn, on top of the USN parsed by DiscoveryMessage.
 */
package ssdp;

/**
 * Represents an SSDP Notification message.
 */
public class Notification extends DiscoveryMessage
{
  private Usn notificationType;

  public Notification(SsdpMessage message)
  {
    super(message);

    notificationType = new Usn(SsdpHeaders.getNotificationType(message));
  }
}
