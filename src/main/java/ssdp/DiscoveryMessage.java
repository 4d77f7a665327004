/*
 * Parses the required USN header of an SSDP message into a Usn; a missing header throws.
 */
package ssdp;

/**
 * Represents a discovery message.
 */
public class DiscoveryMessage {
  private Usn usn;

  public DiscoveryMessage(SsdpMessage message) {
    usn = new Usn(SsdpHeaders.getUsn(message));
  }

  public Usn getUsn() {
    return usn;
  }
}
