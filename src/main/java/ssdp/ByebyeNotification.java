package ssdp;

/**
 * Represents ssdp:byebye notification message.
 */
public class ByebyeNotification extends Notification
{
  /**
   * Constructor
   *
   * @param message input message to create ssdp object
   */
  public ByebyeNotification(SsdpMessage message)
  {
    // Only USN and NT are required; byebye carries no max-age or location.
    super(message);
  }
}
