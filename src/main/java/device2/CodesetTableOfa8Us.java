/*
 * Maps mode letters, type codes 0 to 3 and list positions 0 to 7 to each other, to display names
 * and to letter-prefixed codeset strings. Like CodesetMapper, it numbers T as 0 and the C,S,N
 * group as 1, but its audio group also takes D and H, and it has no code 4. ModeSetupDevice uses
 * this class when the blaster reports OfaVariant.OFA_8_US, reading one record code through
 * codesetString, typeNameForCode and modeForCode. Misses are logged through the Logger singleton
 * and return "" or -1, apart from codesetString's NUL-prefixed result for an unknown type.
 */
package device2;

import com.elvora.utils.Logger;

import java.util.ArrayList;

public class CodesetTableOfa8Us {
	
	public static final Short FLAG_SET = 1, FLAG_CLEAR = 0;
	
	/**
	 * Same contents as the other mapping classes' tables. Elements stay writable despite final.
	 */
	public static final byte[] CODESET_1 = {0x01, 0x08, 0x16, 0x21};
	public static final byte[] CODESET_2 = {0x01, 0x04, 0x09, 0x21};
	public static final byte[] CODESET_3 = {0x01, 0x21, 0x18, 0x62};
	public static final byte[] CODESET_4 = {0x01, 0x06, 0x08, 0x2E};
	public static final byte[] CODESET_5 = {0x01, 0x04, 0x06, 0x08};
	public static final byte[] CODESET_6 = {0x01, 0x21, 0x18, 0x1C};

	public static final byte[] CODESET_7 	= {0x01, 0x16, 0x21, 0x25};
	public static final byte[] CODESET_8 	= {0x04, 0x01};
	public static final byte[] CODESET_9	= {0x06, 0x2E, 0x04};
	public static final byte[] CODESET_10 	= {0x23, 0x2E, 0x08};
	public static final byte[] CODESET_11 	= {0x19, 0x5F, 0x2E};
	public static final byte[] CODESET_12 	= {0x5F, 0x07, 0x13, 0x18, 0x19};

	public static final byte[] CODESET_13 	= {0x19, 0x1B, 0x1E, 0x1F, 0x25, 0x4D, 0x4E, 0x4F, 0x50};
	public static final byte[] CODESET_14 	= {0x19, 0x1B, 0x1E, 0x1F, 0x25, 0x4D, 0x4E, 0x4F, 0x50};
	/**
	 * Casts are needed above 0x7F because bytes are signed; (byte)0x91 is stored as -111.
	 */
	public static final byte[] CODESET_15 	= {(byte)0x92, (byte)0x98, (byte)0x91, (byte)0x90, 0x2A};
	public static final byte[] CODESET_16 	= {0x09, 0x16, 0x1B, 0x1C, 0x1E, 0x1F};

	public static final byte[] CODESET_17 	= {0x01, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12, 0x13, 0x15, 0x16, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x21, 0x24, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x33, 0x4D, 0x4E, 0x4F, 0x50, 0x79};
	public static final byte[] CODESET_18 	= {0x01, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12, 0x13, 0x15, 0x16, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x21, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x33, 0x4D, 0x4E, 0x4F, 0x50, 0x79};
	public static final byte[] CODESET_19 	= {0x01, 0x06, 0x07, 0x08, 0x16, 0x18, 0x19, 0x1B, 0x1C, 0x1E, 0x1F, 0x5F};
	public static final byte[] CODESET_20 	= {0x01, 0x18, 0x19, 0x1B, 0x1C, 0x1E, 0x1F, 0x21, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x4D, 0x4E, 0x4F, 0x50};

	public static final byte[] CODESET_21 	= {0x01, 0x16, 0x21, 0x25, 0x26, (byte)0x90, (byte)0x91, (byte)0x92, (byte)0x95, (byte)0x9B, (byte)0x9C, 0x27, 0x28, 0x29, 0x2A, 0x5C};
	public static final byte[] CODESET_22 	= {0x01, 0x02, 0x03, 0x04, 0x05, 0x1E, 0x1F, 0x2C, 0x2D, 0x32, 0x33, 0x36, 0x4D, 0x4E, 0x4F, 0x5E};
	public static final byte[] CODESET_23 	= {0x01, 0x02, 0x03, 0x04};

	/**
	 * This class's own list, independent of the lists in the other mapping classes.
	 */
	public static ArrayList<CodesetEntry>deviceEntries = new ArrayList<CodesetEntry>();
	public static ArrayList<Object> unknownEntries = new ArrayList<Object>();
	
	
	static {
		// The kind assignments rely on the list being empty beforehand and on this exact add
		// order.
		deviceEntries.add(new CodesetEntry("TV", new String[] {"T", "E"}, 0));
		deviceEntries.get(0).kind = EntryKind.TV;
		deviceEntries.add(new CodesetEntry("STB", new String[] {"C", "S", "N", "U"}, 1));
		deviceEntries.get(1).kind = EntryKind.STB;
		deviceEntries.add(new CodesetEntry("Media", new String[] {"V", "Y"}, 2));
		deviceEntries.get(2).kind = EntryKind.DVD_BD;
		deviceEntries.add(new CodesetEntry("Audio", new String[] {"R", "M", "A", "D", "G"}, 3));
		deviceEntries.get(3).kind = EntryKind.Audio;
	}
	
	public static class CodesetEntry {
		public String label;
		public String[] modes;
		public int index = 0;
		public boolean active = false;
		public EntryKind kind = EntryKind.None;
		
		public CodesetEntry(String label, String[] modes, int index) {
			this.label = label;
			this.modes = modes;
			this.index = index;
		}
	}
	
	// kinds of device entries
	public static enum EntryKind {None, TV, STB, Audio, DVD_BD, HomeControl, Projector, Gaming, OTT, AirCon}
	
	/**
	 * "T" gives 0 here but 1 in CodesetTableOfa8Eu, so using the wrong table swaps TV and set-top
	 * codes. Substring matching sends "D" and "H" to 3, and an empty mode to 0. "E", "U" and "G"
	 * log an error and give -1.
	 */
	public static byte codeForMode(String mode) {
		byte result = 0;
		
		if ("T".contains(mode)) {
			result = 0;
		} else if ("C,S,N".contains(mode)) {
			result = 1;
		} else if ("A,R,M,D,H".contains(mode)) {
			result = 3;
		} else if ("Y,L,V".contains(mode)) {
			result = 2;
		} else {
			Logger.singleton().error("--- Invalid device mode: " + mode);
			result = -1;
		}
		
		return result;
	}
    
    /**
     * Returns the whole group for codes 0 to 3. Code 4 and any other value log an error and return
     * "".
     */
    public static String modeForCode(byte type) {
        String result = "";
        switch (type) {
            case 0:
            	result = "T";
                break;
                
            case 1:
                result = "C,S,N";
                break;
                
            case 2:
                result = "Y,L,V";
                break;
                
            case 3:
                result = "A,R,M,D,H";
                break;
                
            default:
                Logger.singleton().error("--- Invalid Device type number");
                break;
        }
        
        return result;
    }
    
    // type letter followed by the four-digit codeset number
    public static String codesetString(byte type, short number) {        
        // Example: type 0 with number 123 gives "T0123", and type 1 gives "C0123". A negative
        // number returns "".
        String result = "";
        Logger.singleton().info("--- convertCodesetToStringOFA: " + type + " - " + number);
        
        if (number >= 0) {
            char ch = 0;
            
            switch (type) {
                case 0:
                	ch = 'T';
                    break;
                    
                case 1:
                	ch = 'C';
                    break;
                    
                case 2:
                	ch = 'Y';
                    break;
                    
                case 3:
                	ch = 'A';
                    break;
                    
                default:
                	// Type 4 and other unknown values produce a NUL prefix, so the string is still
                	// non-empty.
                	ch = 0;
                    Logger.singleton().error("--- Invalid Device type number");
                    break;
            }
            result = String.valueOf(ch);
            result += String.format("%04d", number);
        } 
        
        return result;
    }
	
	/**
	 * Position names are the same as in CodesetTableOfa8Eu and do not follow the code numbering;
	 * for example, position 1 is "STB" but code 2 is "DVD".
	 */
	public static String typeNameForIndex(int i) {
		String result = "";
		switch (i) {
		case 0:
			result = "TV";
			break;
		case 1:
			result = "STB";
			break;
		case 2:
			result = "BLU";
			break;
		case 3:
			result = "AUD";
			break;
		case 4:
			result = "DVD";
			break;
		case 5:
			result = "GAME";
			break;
		case 6:
			result = "MEDIA";
			break;
		case 7:
			result = "S.BAR";
			break;

		default:
            Logger.singleton().error("--- Invalid Device type index: " + i);
            result = "";
		}
		return result;
	}
    
    /**
     * The order matches this class's codesetString letters: 0 is 'T' and "TV", 1 is 'C' and "STB".
     */
    public static String typeNameForCode(byte type) {
        String result = "";
        switch (type) {
            case 0:
                result = "TV";
                break;
                
            case 1:
                result = "STB";
                break;
                
            case 2:
                result = "DVD";
                break;
                
            case 3:
                result = "AUD";
                break;
                
            default:
                Logger.singleton().error("--- Invalid Device type number");
                break;
        }
        return result;
    }
}
