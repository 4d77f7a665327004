package ssdp;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents Unique Service Name.
 */
public class Usn
{
  private UUID uuid;
  private UsnKind kind;
  private Urn urn;

  /**
   * Creates a Usn(Unique Service Name) object from a string type representation.
   * {@code usn} is composed of a universal unique identifier UUID and an optional identifier
   * String.
   * This UUID is defined by UPnP specification. The optional identifier may indicate whether the
   * value of specified device or service is a {@code URN} or {@code UUID}.
   * <p>
   *
   * @param usn string type representation.
   */
  public Usn(String usn)
  {
    // The format is "uuid:<uuid>[::<suffix>]". Only the first suffix is used, and later "::"
    // segments are ignored.
    String[] parts = usn.split("::");

    if (parts.length < 1) {
      throw new IllegalArgumentException();
    }

    // The prefix must be lowercase "uuid:" followed by exactly 8-4-4-4-12 hex digits, with nothing
    // else before the first "::".
    Pattern pattern = Pattern.compile("uuid:"
        + "(([0-9A-Fa-f]{8})-([0-9A-Fa-f]{4})-([0-9A-Fa-f]{4})-([0-9A-Fa-f]{4})-([0-9A-Fa-f]{12}))");
    Matcher m = pattern.matcher(parts[0]);

    if (!m.matches()) {
      throw new IllegalArgumentException();
    }

    this.uuid = UUID.fromString(m.group(1));

    if (parts.length == 1) {
      this.kind = UsnKind.DEVICE_UUID;
    } else {
      // Any suffix other than "upnp:rootdevice" is taken as a URN; Urn does not throw on a
      // mismatch.
      if (parts[1].equals("upnp:rootdevice")) {
        this.kind = UsnKind.ROOT_DEVICE;
      } else {
        this.kind = UsnKind.URN;
        this.urn = new Urn(parts[1]);
      }
    }
  }

  /**
   * Gets the {@code URN} of this Usn.
   * <p>
   *
   * @return {@code URN} of this Usn
   * {@code null} if there is no {@code URN} specified.
   */
  public Urn getUrn()
  {
    // Returns null for the device-UUID and root-device kinds.
    if (isUrn()) {
      return urn;
    }

    return null;
  }

  /**
   * Gets the {@code UUID} of this Usn.
   * <p>
   *
   * @return {@code UUID} of this Usn.
   */
  public UUID getUuid()
  {
    return uuid;
  }

  /**
   * Indicates whether this Usn contains an URN
   * <p>
   *
   * @return {@code true} Usn uses URN,{@code false} UUID
   */
  public boolean isUrn()
  {
    return kind == UsnKind.URN;
  }

  /**
   * Compares the object to another. It is equal only if they have
   * the same value: if other is Usn, both toString() are the same, or
   * if other is String, it is the same as toString(). Otherwise, it is
   * not equal.
   * <p>
   *
   * @param other other type to be compared.
   * @return Whether the other object to compare is {@code Usn} or {@code String},
   * and its {@code toString()} method returns the same string
   * representation as {@code toString()} method of this Usn object.
   */
  @Override
  public boolean equals(Object other)
  {
    // Null, non-Usn and non-String values compare against "", which never matches since toString
    // starts with "uuid:".
    String otherText = "";

    if (other instanceof Usn) {
      otherText = other.toString();
    } else if (other instanceof String) {
      otherText = (String) other;
    }

    return toString().equals(otherText);
  }

  @Override
  public String toString()
  {
    StringBuilder usn = new StringBuilder();
    usn.append("uuid:");
    // UUID.toString emits lowercase hex, so a USN written in uppercase equals only its lowercase
    // string form.
    usn.append(uuid.toString());
    // A USN of only the UUID has no "::" separator.
    if (kind != UsnKind.DEVICE_UUID) {
      usn.append("::");
    }

    switch (kind) {
      case ROOT_DEVICE:
        usn.append("upnp:rootdevice");

        break;

      case URN:
        usn.append(urn.toString());

        break;
    }

    return usn.toString();
  }

  private enum UsnKind
  {
    ROOT_DEVICE, DEVICE_UUID, URN
  }
}
