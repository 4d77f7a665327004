package ssdp;

import com.elvora.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents universal resource names (URN) which includes all standard devices, standard
 * services, or will be vendor-defined device, vendor-defined service.
 */
public class Urn
{
	private boolean device;
	private String domain;
	private String typeName;
	private String version;
	/**
	 * Type names that match either list, ignoring case, mark the URN excluded. The two lists are
	 * treated the same.
	 */
	String[] excludedTypes = {"InternetGatewayDevice", "WANConnectionDevice", "WANDevice", "WANIPConnection", "WANIPv6FirewallControl", "WFADevice"};
	String[] excludedDeviceTypes = {"Printer"};
	private boolean excluded = false;

	/**
	 * Creates a Urn object from string type representation.
	 * <p>
	 *
	 * @param type string type representation.
	 */
	public Urn(String type)
	{
		// Example: "urn:schemas-upnp-org:device:MediaRenderer:1" gives domain "schemas-upnp-org",
		// a device, type "MediaRenderer" and version "1".
		Pattern expr = Pattern.compile("urn:([\\w\\.[-]]+):(device|service):([A-Za-z0-9_-]+):([A-Za-z0-9\\.]*)");
		Logger.singleton().devDebug(" URN : " + type);
		Matcher m = expr.matcher(type);

		if (m.matches()) {
			this.domain = m.group(1);
			this.device = m.group(2).equals("device");
			this.typeName = m.group(3);
			this.version = m.group(4);
		} else {
			Logger.singleton().devDebug(" No matching");
			// Trying to split manually
			String[] parts = type.split(":");

			// This is the fallback for strings the pattern rejects: at least five ':'-separated
			// parts, with extra parts ignored. With fewer parts, all fields stay null and the URN
			// is never excluded.
			if (parts.length >= 5) {
				this.domain = parts[1];
				// Any kind other than exactly "device" counts as a service.
				this.device = parts[2].equals("device");
				this.typeName = parts[3];
				this.version = parts[4];
			}
		}

		if((typeName != null) && (typeName.length() > 0)) {
			Logger.singleton().devDebug("---- Checking URN Name: " + typeName);
			for (String excludedElement : excludedTypes) {
				if(excludedElement.compareToIgnoreCase(typeName) == 0) {
					this.excluded = true;
					Logger.singleton().devDebug("----Excluding: " + typeName);
					break;
				}
			}
			for (String excludedElement : excludedDeviceTypes) {
				if(excludedElement.compareToIgnoreCase(typeName) == 0) {
					this.excluded = true;
					Logger.singleton().devDebug("----Excluding: " + typeName);
					break;
				}
			}
		}
	}

	public boolean isExcluded() {
		return this.excluded;
	}

	/**
	 * Compares the object to another. It is equal only if they have
	 * the same value: if other is Urn, both toString() are the same, or
	 * if other is String, it is the same as toString(). Otherwise, it is
	 * not equal.
	 *
	 * @param other object to be compared
	 * @return whether both have the same string representation
	 */
	@Override
	public boolean equals(Object other)
	{
		if (other == null) {
			return false;
		}

		if (other instanceof Urn) {
			// Comparison uses the rebuilt form from toString, not the input string, so parts
			// dropped during parsing don't count.
			return toString().equals(((Urn) other).toString());
		}

		if (other instanceof String) {
			return toString().equals(other);
		}

		return false;
	}

	@Override
	public String toString()
	{
		StringBuilder urn = new StringBuilder();
		urn.append("urn:");
		urn.append(domain);
		urn.append(":");
		urn.append(device ? "device" : "service");
		urn.append(":");
		urn.append(typeName);
		urn.append(":");
		urn.append(version);

		return urn.toString();
	}
}
