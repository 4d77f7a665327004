/*
 * Lists device categories. Each constant carries a numeric type id, a display name and a
 * comma-separated group of the same mode letters that the codeset mapping classes match on.
 */
package device2;

public enum DeviceCategory {
    TV(0, "TV", "T"),
    CABLE(1, "Cable, IPTV", "C"),
    VIDEO_ACCESSORY(2, "Video Accessory", "N"),
    SATELLITE(3, "Satellite/DSS", "S"),
    VCR(4, "VCR", "V"),
    DVD(6, "DVD", "Y"),
    RECEIVER(7, "Receiver, Misc Audio", "R,M"),
    AMPLIFIER(8, "Amplifier", "A"),
    CD(9, "CD", "D"),
    HOME_CONTROL(10, "Home Control", "H"),
    AIR_CON(-1, "AirCon", "Z"),
    STB(-1, "STB", "C,N,S"),
    AUDIO(-1, "Audio", "A,D,M,R"),
    DVD_BD(6, "DVD/BD", "Y"),
    PROJECTOR(0, "Video Projector", "T"),

    UNKNOWNDEVICE(-1, "Unknown", "T,C,S,N,A,D,M,R"),

    UNSUPPORTED(-1, "", "");

    /**
     * Not unique: several constants share -1, 6 or 0, so it cannot identify a constant on its own.
     */
    private final int typeId;
    private final String displayName;
    /**
     * UNSUPPORTED has empty modes and an empty display name.
     */
    private final String modes;

    DeviceCategory(int typeId, String displayName, String modes) {
        this.typeId     = typeId;
        this.displayName= displayName;
        this.modes= modes;
    }
    /** for “T,C,S,…” style mode strings */
    public String getModes() { return modes; }
    /** the display name, as an IP device's type name */
    public String getTypeName() { return displayName; }

    /**
     * Prints the display name rather than the constant name, so UNSUPPORTED prints as "" and
     * DVD_BD as "DVD/BD".
     */
    @Override
    public String toString() { return displayName; }
}
