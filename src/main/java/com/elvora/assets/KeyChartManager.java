/*
 * Holds fixed lookup tables that turn a remote's function ids into display labels and into the key
 * codes sent to a blaster, with one label table and one key-code table for each OFA variant, plus
 * a generic label table. init() must run first: it fills every table and makes the OFA 8 EU labels
 * the active label chart, and setKeyChart can then switch that chart. getKeyLabel reads only the
 * active chart. convertToOFAKeyId and getOFAMappedKeyChart ask BlasterManager for its variant on
 * every call, so labels and key codes can follow different variants. isRepeatableKey checks a
 * fixed id list that neither choice affects, and all of this state is static and shared across the
 * process.
 */
package com.elvora.assets;

import com.elvora.control.BlasterManager;
import com.elvora.driver.BlasterType;
import com.elvora.utils.Logger;

import blaster.OfaVariant;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Final, with a private constructor, so it is only ever used through its static methods and static
 * tables.
 */
public final class KeyChartManager
{
    /**
     * Keyed by its own ids, 0x01 to 0xF4 with gaps, not by 1..N function ids. Before init runs it
     * is the active chart but still empty, so getKeyLabel returns defaultKeyLabel for every id.
     * After init, no shown code makes it the active chart again.
     */
    private static Hashtable<Integer, String> genericKeyLabels = new Hashtable<>();
    
    /**
     * Function ids 1 to 49, the same ids used as keys in ofa8EuKeyIds, so an id shown beside a
     * label can be passed straight to convertToOFAKeyId.
     */
    private static Hashtable<Integer, String> ofa8EuLabels = new Hashtable<>();
    /**
     * Maps an OFA 8 EU function id to the raw key code that convertToOFAKeyId returns.
     */
    private static Hashtable<Integer, Integer> ofa8EuKeyIds = new Hashtable<>();
    
    /**
     * Function ids 1 to 57, matching the keys of ofa5KeyIds one to one.
     */
    private static Hashtable<Integer, String> ofa5Labels = new Hashtable<>();
    private static Hashtable<Integer, Integer> ofa5KeyIds = new Hashtable<>();
    
    /**
     * Function ids 1 to 58, matching the keys of ofa8UsKeyIds one to one.
     */
    private static Hashtable<Integer, String> ofa8UsLabels = new Hashtable<>();
    private static Hashtable<Integer, Integer> ofa8UsKeyIds = new Hashtable<>();
    
    /**
     * The active label chart read by getKeyLabel. It holds a reference to one of the tables, not a
     * copy, so entries put into that table later are seen at once. It starts at genericKeyLabels,
     * init moves it to ofa8EuLabels, and setKeyChart moves it among the three OFA label tables.
     */
    private static Hashtable<Integer, String> currentLabels = genericKeyLabels;
    /**
     * Returned by getKeyLabel for any id missing from the active chart, e.g. 0 in every chart, or
     * 50 while the OFA 8 EU chart is active because its ids stop at 49.
     */
    private static String defaultKeyLabel = "Extended";
    
    /**
     * Arrays.asList gives a fixed-size list, and contains compares with Integer.equals, so an
     * autoboxed int argument matches. Ids are matched as raw numbers, never through a label chart.
     */
    private static List<Integer> repeatableKeys = Arrays.asList(4, 5, 6, 7, 27, 28, 38, 39, 40, 41, 43, 44);

    /**
     * Blocks instantiation; every member is static.
     */
    private KeyChartManager() { }

    /**
     * Fills all seven tables with put calls. A second call overwrites the same keys with the same
     * values, so the tables do not grow, but it resets currentLabels to ofa8EuLabels and discards
     * an earlier setKeyChart choice, so setKeyChart has to come after init.
     */
    private static void initTables()
    {
        // Setting the chart before the table is filled still works, because currentLabels refers
        // to the same Hashtable that the puts below fill in place.
        currentLabels = ofa8EuLabels;
        //OFA 8 EU
        ofa8EuLabels.put(1, "Device Select");
        // Ids run from 1 to 49 with no gaps, and the key-code table below uses exactly the same
        // ids.
        ofa8EuLabels.put(2, "AV, Input Select");
        ofa8EuLabels.put(3, "UEI Setup");
        ofa8EuLabels.put(4, "Power");
        ofa8EuLabels.put(5, "1");
        ofa8EuLabels.put(6, "2");
        ofa8EuLabels.put(7, "3");
        ofa8EuLabels.put(8, "4");
        ofa8EuLabels.put(9, "5");
        ofa8EuLabels.put(10, "6");
        ofa8EuLabels.put(11, "7");
        ofa8EuLabels.put(12, "8");
        ofa8EuLabels.put(13, "9");
        ofa8EuLabels.put(14, "Info");
        ofa8EuLabels.put(15, "0");
        ofa8EuLabels.put(16, "Favorite");
        ofa8EuLabels.put(17, "Menu Up");
        ofa8EuLabels.put(18, "Menu Left");
        ofa8EuLabels.put(19, "Menu Select");
        ofa8EuLabels.put(20, "Menu right");
        ofa8EuLabels.put(21, "Menu Down");
        ofa8EuLabels.put(22, "Back");
        ofa8EuLabels.put(23, "Activity Select");
        ofa8EuLabels.put(24, "Menu Exit");
        ofa8EuLabels.put(25, "Volume +");
        ofa8EuLabels.put(26, "Menu");
        ofa8EuLabels.put(27, "Channnel +");
        ofa8EuLabels.put(28, "Mute");
        ofa8EuLabels.put(29, "Guide");
        ofa8EuLabels.put(30, "Last Channel");
        ofa8EuLabels.put(31, "Volume -");
        ofa8EuLabels.put(32, "Internet");
        ofa8EuLabels.put(33, "Channnel-");
        ofa8EuLabels.put(34, "A");
        ofa8EuLabels.put(35, "B");
        ofa8EuLabels.put(36, "C");
        ofa8EuLabels.put(37, "Fastext Red");
        ofa8EuLabels.put(38, "Fastext Green");
        ofa8EuLabels.put(39, "Fastext Yellow");
        ofa8EuLabels.put(40, "Fastext Blue");
        ofa8EuLabels.put(41, "Rewind");
        ofa8EuLabels.put(42, "Play");
        ofa8EuLabels.put(43, "Fast Forward");
        ofa8EuLabels.put(44, "Skip Reverse");
        ofa8EuLabels.put(45, "Pause");
        ofa8EuLabels.put(46, "Skip Forward");
        ofa8EuLabels.put(47, "Record List");
        ofa8EuLabels.put(48, "Record");
        ofa8EuLabels.put(49, "Stop");

        //OFA 8 EU keys
        ofa8EuKeyIds.put(1, 0x2D);
        // Example: id 1, "Device Select", maps to 0x2D (45), and id 34, "A", maps to 0x01;
        // convertToOFAKeyId returns these values when BlasterManager reports OFA_8_EU.
        ofa8EuKeyIds.put(2, 0x09);
        ofa8EuKeyIds.put(3, 0x11);
        ofa8EuKeyIds.put(4, 0x19);
        ofa8EuKeyIds.put(5, 0x21);
        ofa8EuKeyIds.put(6, 0x29);
        ofa8EuKeyIds.put(7, 0x31);
        ofa8EuKeyIds.put(8, 0x02);
        ofa8EuKeyIds.put(9, 0x0A);
        ofa8EuKeyIds.put(10, 0x12);
        ofa8EuKeyIds.put(11, 0x1A);
        ofa8EuKeyIds.put(12, 0x22);
        ofa8EuKeyIds.put(13, 0x2A);
        ofa8EuKeyIds.put(14, 0x32);
        ofa8EuKeyIds.put(15, 0x03);
        ofa8EuKeyIds.put(16, 0x0B);
        ofa8EuKeyIds.put(17, 0x13);
        ofa8EuKeyIds.put(18, 0x1B);
        ofa8EuKeyIds.put(19, 0x23);
        ofa8EuKeyIds.put(20, 0x2B);
        ofa8EuKeyIds.put(21, 0x33);
        ofa8EuKeyIds.put(22, 0x04);
        ofa8EuKeyIds.put(23, 0x0C);
        ofa8EuKeyIds.put(24, 0x14);
        ofa8EuKeyIds.put(25, 0x1C);
        ofa8EuKeyIds.put(26, 0x24);
        ofa8EuKeyIds.put(27, 0x2C);
        ofa8EuKeyIds.put(28, 0x34);
        ofa8EuKeyIds.put(29, 0x05);
        ofa8EuKeyIds.put(30, 0x0D);
        ofa8EuKeyIds.put(31, 0x15);
        ofa8EuKeyIds.put(32, 0x1D);
        ofa8EuKeyIds.put(33, 0x25);
        ofa8EuKeyIds.put(34, 0x01);
        ofa8EuKeyIds.put(35, 0x35);
        ofa8EuKeyIds.put(36, 0x06);
        ofa8EuKeyIds.put(37, 0x0E);
        ofa8EuKeyIds.put(38, 0x16);
        ofa8EuKeyIds.put(39, 0x1E);
        ofa8EuKeyIds.put(40, 0x26);
        ofa8EuKeyIds.put(41, 0x2E);
        ofa8EuKeyIds.put(42, 0x36);
        ofa8EuKeyIds.put(43, 0x07);
        ofa8EuKeyIds.put(44, 0x0F);
        ofa8EuKeyIds.put(45, 0x17);
        ofa8EuKeyIds.put(46, 0x1F);
        ofa8EuKeyIds.put(47, 0x27);
        ofa8EuKeyIds.put(48, 0x2F);
        ofa8EuKeyIds.put(49, 0x37);

        //OFA 8 US 
        ofa8UsLabels.put(1, "TV");
        // The US chart starts with four device keys that the EU chart lacks, so equal labels sit
        // at shifted ids: "Device Select" is id 1 in the EU chart but id 5 here.
        ofa8UsLabels.put(2, "STB");
        ofa8UsLabels.put(3, "BLU");
        ofa8UsLabels.put(4, "AUD");
        ofa8UsLabels.put(5, "Device Select");
        ofa8UsLabels.put(6, "Input Select,AV");
        ofa8UsLabels.put(7, "UEI Setup");
        ofa8UsLabels.put(8, "Power On/Off");
        ofa8UsLabels.put(9, "1");
        ofa8UsLabels.put(10, "2");
        ofa8UsLabels.put(11, "3");
        ofa8UsLabels.put(12, "4");
        ofa8UsLabels.put(13, "5");
        ofa8UsLabels.put(14, "6");
        ofa8UsLabels.put(15, "7");
        ofa8UsLabels.put(16, "8");
        ofa8UsLabels.put(17, "9");
        ofa8UsLabels.put(18, "Delimiter");
        ofa8UsLabels.put(19, "0");
        ofa8UsLabels.put(20, "Info");
        ofa8UsLabels.put(21, "Menu Up");
        ofa8UsLabels.put(22, "Menu Left");
        ofa8UsLabels.put(23, "Menu Select");
        ofa8UsLabels.put(24, "Menu right");
        ofa8UsLabels.put(25, "Menu Down");
        ofa8UsLabels.put(26, "Back");
        ofa8UsLabels.put(27, "TV1");
        ofa8UsLabels.put(28, "MOVIE");
        ofa8UsLabels.put(29, "MUSIC");
        ofa8UsLabels.put(30, "GAME2");
        ofa8UsLabels.put(31, "CUSTOM");
        ofa8UsLabels.put(32, "Activity Select");
        ofa8UsLabels.put(33, "Menu Exit");
        ofa8UsLabels.put(34, "Volume +");
        ofa8UsLabels.put(35, "Menu");
        ofa8UsLabels.put(36, "Channnel +");
        ofa8UsLabels.put(37, "Mute");
        ofa8UsLabels.put(38, "Guide");
        ofa8UsLabels.put(39, "Last Channel");
        ofa8UsLabels.put(40, "Volume -");
        ofa8UsLabels.put(41, "Home Menu");
        ofa8UsLabels.put(42, "Channnel-");
        ofa8UsLabels.put(43, "Amazon");
        ofa8UsLabels.put(44, "YouTube");
        ofa8UsLabels.put(45, "NETFLIX");
        ofa8UsLabels.put(46, "Fastext Red");
        ofa8UsLabels.put(47, "Fastext Green");
        ofa8UsLabels.put(48, "Fastext Yellow");
        ofa8UsLabels.put(49, "Fastext Blue");
        ofa8UsLabels.put(50, "Rewind");
        ofa8UsLabels.put(51, "Play");
        ofa8UsLabels.put(52, "Fast Forward");
        ofa8UsLabels.put(53, "Skip Reverse");
        ofa8UsLabels.put(54, "Pause");
        ofa8UsLabels.put(55, "Skip Forward");
        ofa8UsLabels.put(56, "Apps");
        ofa8UsLabels.put(57, "Record");
        ofa8UsLabels.put(58, "Stop");
        
        //OFA 8 US keys
        ofa8UsKeyIds.put(1, 0xE0);
        // The codes repeat the EU ones at fixed offsets. US ids 5 to 26 carry the codes of EU ids
        // 1 to 22 (US 5 and EU 1 both give 0x2D), and US ids 32 to 58 carry those of EU ids 23 to
        // 49 (US 32 and EU 23 both give 0x0C for "Activity Select"). Only ids 1 to 4 and 27 to 31
        // add codes of their own.
        ofa8UsKeyIds.put(2, 0xE1);
        ofa8UsKeyIds.put(3, 0xE2);
        ofa8UsKeyIds.put(4, 0xE3);
        ofa8UsKeyIds.put(5, 0x2D);
        ofa8UsKeyIds.put(6, 0x09);
        ofa8UsKeyIds.put(7, 0x11);
        ofa8UsKeyIds.put(8, 0x19);
        ofa8UsKeyIds.put(9, 0x21);
        ofa8UsKeyIds.put(10, 0x29);
        ofa8UsKeyIds.put(11, 0x31);
        ofa8UsKeyIds.put(12, 0x02);
        ofa8UsKeyIds.put(13, 0x0A);
        ofa8UsKeyIds.put(14, 0x12);
        ofa8UsKeyIds.put(15, 0x1A);
        ofa8UsKeyIds.put(16, 0x22);
        ofa8UsKeyIds.put(17, 0x2A);
        ofa8UsKeyIds.put(18, 0x32);
        ofa8UsKeyIds.put(19, 0x03);
        ofa8UsKeyIds.put(20, 0x0B);
        ofa8UsKeyIds.put(21, 0x13);
        ofa8UsKeyIds.put(22, 0x1B);
        ofa8UsKeyIds.put(23, 0x23);
        ofa8UsKeyIds.put(24, 0x2B);
        ofa8UsKeyIds.put(25, 0x33);
        ofa8UsKeyIds.put(26, 0x04);
        ofa8UsKeyIds.put(27, 0x68);
        ofa8UsKeyIds.put(28, 0x69);
        ofa8UsKeyIds.put(29, 0x6A);
        ofa8UsKeyIds.put(30, 0x6B);
        ofa8UsKeyIds.put(31, 0x6C);
        ofa8UsKeyIds.put(32, 0x0C);
        ofa8UsKeyIds.put(33, 0x14);
        ofa8UsKeyIds.put(34, 0x1C);
        ofa8UsKeyIds.put(35, 0x24);
        ofa8UsKeyIds.put(36, 0x2C);
        ofa8UsKeyIds.put(37, 0x34);
        ofa8UsKeyIds.put(38, 0x05);
        ofa8UsKeyIds.put(39, 0x0D);
        ofa8UsKeyIds.put(40, 0x15);
        ofa8UsKeyIds.put(41, 0x1D);
        ofa8UsKeyIds.put(42, 0x25);
        ofa8UsKeyIds.put(43, 0x01);
        ofa8UsKeyIds.put(44, 0x35);
        ofa8UsKeyIds.put(45, 0x06);
        ofa8UsKeyIds.put(46, 0x0E);
        ofa8UsKeyIds.put(47, 0x16);
        ofa8UsKeyIds.put(48, 0x1E);
        ofa8UsKeyIds.put(49, 0x26);
        ofa8UsKeyIds.put(50, 0x2E);
        ofa8UsKeyIds.put(51, 0x36);
        ofa8UsKeyIds.put(52, 0x07);
        ofa8UsKeyIds.put(53, 0x0F);
        ofa8UsKeyIds.put(54, 0x17);
        ofa8UsKeyIds.put(55, 0x1F);
        ofa8UsKeyIds.put(56, 0x27);
        ofa8UsKeyIds.put(57, 0x2F);
        ofa8UsKeyIds.put(58, 0x37);
        
        //OFA 5 EU 
        ofa5Labels.put(1, "TV");
        // Ids 1 to 57 use uppercase names, and they differ from both OFA 8 charts: "POWER" is id 9
        // here but id 4 in the EU chart, and both map to code 0x19.
        ofa5Labels.put(2, "STB");
        ofa5Labels.put(3, "BLU");
        ofa5Labels.put(4, "MEDIA");
        ofa5Labels.put(5, "AUDIO");
        ofa5Labels.put(6, "DEV");
        ofa5Labels.put(7, "AV");
        ofa5Labels.put(8, "MAGIC");
        ofa5Labels.put(9, "POWER");
        ofa5Labels.put(10, "Virtual Power On");
        ofa5Labels.put(11, "Virtual Power Off");
        ofa5Labels.put(12, "DIGIT 1");
        ofa5Labels.put(13, "DIGIT 2");
        ofa5Labels.put(14, "DIGIT 3");
        ofa5Labels.put(15, "DIGIT 4");
        ofa5Labels.put(16, "DIGIT 5");
        ofa5Labels.put(17, "DIGIT 6");
        ofa5Labels.put(18, "DIGIT 7");
        ofa5Labels.put(19, "DIGIT 8");
        ofa5Labels.put(20, "DIGIT 9");
        ofa5Labels.put(21, "INFO");
        ofa5Labels.put(22, "DIGIT 0");
        ofa5Labels.put(23, "FAVORITE");
        ofa5Labels.put(24, "UP");
        ofa5Labels.put(25, "LEFT");
        ofa5Labels.put(26, "OK");
        ofa5Labels.put(27, "RIGHT");
        ofa5Labels.put(28, "DOWN");
        ofa5Labels.put(29, "BACK");
        ofa5Labels.put(30, "TV2");
        ofa5Labels.put(31, "MOVIE");
        ofa5Labels.put(32, "MUSIC");
        ofa5Labels.put(33, "ACTIVITY");
        ofa5Labels.put(34, "EXIT");
        ofa5Labels.put(35, "VOLUME+");
        ofa5Labels.put(36, "GUIDE");
        ofa5Labels.put(37, "CHANNEL+");
        ofa5Labels.put(38, "NETTV");
        ofa5Labels.put(39, "VOLUME-");
        ofa5Labels.put(40, "MENU");
        ofa5Labels.put(41, "CHANNEL-");
        ofa5Labels.put(42, "MUTE");
        ofa5Labels.put(43, "SMART");
        ofa5Labels.put(44, "PP");
        ofa5Labels.put(45, "RED");
        ofa5Labels.put(46, "GREEN");
        ofa5Labels.put(47, "YELLOW");
        ofa5Labels.put(48, "BLUE");
        ofa5Labels.put(49, "REWIND");
        ofa5Labels.put(50, "PLAY");
        ofa5Labels.put(51, "FAST FORWARD");
        ofa5Labels.put(52, "SKIP REVERSE");
        ofa5Labels.put(53, "PAUSE");
        ofa5Labels.put(54, "SKIP FORWARD");
        ofa5Labels.put(55, "LIST");
        ofa5Labels.put(56, "RECORD");
        ofa5Labels.put(57, "STOP");
        
        //OFA 5 EU keys
        ofa5KeyIds.put(1, 0xE0);
        // The code order does not follow the label order: id 4, "MEDIA", gets 0xE4 while id 5,
        // "AUDIO", gets 0xE3. Ids 10 and 11 get 0x44 and 0x45, which no OFA 8 table uses. Example:
        // convertToOFAKeyId(9) under OFA_5_EU returns 0x19.
        ofa5KeyIds.put(2, 0xE1);
        ofa5KeyIds.put(3, 0xE2);
        ofa5KeyIds.put(4, 0xE4);
        ofa5KeyIds.put(5, 0xE3);
        ofa5KeyIds.put(6, 0x2D);
        ofa5KeyIds.put(7, 0x09);
        ofa5KeyIds.put(8, 0x11);
        ofa5KeyIds.put(9, 0x19);
        ofa5KeyIds.put(10, 0x44);
        ofa5KeyIds.put(11, 0x45);
        ofa5KeyIds.put(12, 0x21);
        ofa5KeyIds.put(13, 0x29);
        ofa5KeyIds.put(14, 0x31);
        ofa5KeyIds.put(15, 0x02);
        ofa5KeyIds.put(16, 0x0A);
        ofa5KeyIds.put(17, 0x12);
        ofa5KeyIds.put(18, 0x1A);
        ofa5KeyIds.put(19, 0x22);
        ofa5KeyIds.put(20, 0x2A);
        ofa5KeyIds.put(21, 0x32);
        ofa5KeyIds.put(22, 0x03);
        ofa5KeyIds.put(23, 0x0B);
        ofa5KeyIds.put(24, 0x13);
        ofa5KeyIds.put(25, 0x1B);
        ofa5KeyIds.put(26, 0x23);
        ofa5KeyIds.put(27, 0x2B);
        ofa5KeyIds.put(28, 0x33);
        ofa5KeyIds.put(29, 0x04);
        ofa5KeyIds.put(30, 0x68);
        ofa5KeyIds.put(31, 0x69);
        ofa5KeyIds.put(32, 0x6A);
        ofa5KeyIds.put(33, 0x0C);
        ofa5KeyIds.put(34, 0x14);
        ofa5KeyIds.put(35, 0x1C);
        ofa5KeyIds.put(36, 0x01);
        ofa5KeyIds.put(37, 0x2C);
        ofa5KeyIds.put(38, 0x1D);
        ofa5KeyIds.put(39, 0x15);
        ofa5KeyIds.put(40, 0x05);
        ofa5KeyIds.put(41, 0x25);
        ofa5KeyIds.put(42, 0x34);
        ofa5KeyIds.put(43, 0x24);
        ofa5KeyIds.put(44, 0x0D);
        ofa5KeyIds.put(45, 0x0E);
        ofa5KeyIds.put(46, 0x16);
        ofa5KeyIds.put(47, 0x1E);
        ofa5KeyIds.put(48, 0x26);
        ofa5KeyIds.put(49, 0x2E);
        ofa5KeyIds.put(50, 0x36);
        ofa5KeyIds.put(51, 0x07);
        ofa5KeyIds.put(52, 0x0F);
        ofa5KeyIds.put(53, 0x17);
        ofa5KeyIds.put(54, 0x1F);
        ofa5KeyIds.put(55, 0x27);
        ofa5KeyIds.put(56, 0x2F);
        ofa5KeyIds.put(57, 0x37);
        
        //Generic key labels
        genericKeyLabels.put(0x1, "Power");
        // Labels are not unique in this table, e.g. "Skype" appears at both 0x8C and 0xF0, so a
        // label cannot be turned back into a single id.
        genericKeyLabels.put(0x2, "Power On");
        genericKeyLabels.put(0x3, "Power Off");
        genericKeyLabels.put(0x4, "Channel +");
        genericKeyLabels.put(0x5, "Channel -");
        genericKeyLabels.put(0x6, "Volume +");
        genericKeyLabels.put(0x7, "Volume -");
        genericKeyLabels.put(0x8, "Mute");
        genericKeyLabels.put(0x9, "Digit 1");
        genericKeyLabels.put(0xA, "Digit 2");
        genericKeyLabels.put(0xB, "Digit 3");
        genericKeyLabels.put(0xC, "Digit 4");
        genericKeyLabels.put(0xD, "Digit 5");
        genericKeyLabels.put(0xE, "Digit 6");
        genericKeyLabels.put(0xF, "Digit 7");
        genericKeyLabels.put(0x10, "Digit 8");
        genericKeyLabels.put(0x11, "Digit 9");
        genericKeyLabels.put(0x12, "Digit 0");
        genericKeyLabels.put(0x13, "Channel Enter");
        genericKeyLabels.put(0x14, "+100");
        genericKeyLabels.put(0x15, "Last (Channel, Recall)");
        genericKeyLabels.put(0x16, "Input");
        genericKeyLabels.put(0x17, "External");
        genericKeyLabels.put(0x18, "Play");
        genericKeyLabels.put(0x19, "Stop");
        genericKeyLabels.put(0x1A, "Pause");
        genericKeyLabels.put(0x1B, "Rewind");
        genericKeyLabels.put(0x1C, "Fast Forward");
        genericKeyLabels.put(0x1D, "Record");
        genericKeyLabels.put(0x1E, "Skip Forward");
        genericKeyLabels.put(0x1F, "Skip Reverse");
        genericKeyLabels.put(0x20, "Return to Live");
        genericKeyLabels.put(0x21, "Menu");
        genericKeyLabels.put(0x22, "Setup Menu");
        genericKeyLabels.put(0x23, "Guide");
        genericKeyLabels.put(0x24, "Exit");
        genericKeyLabels.put(0x25, "Back");
        genericKeyLabels.put(0x26, "Cursor Up");
        genericKeyLabels.put(0x27, "Cursor Down");
        genericKeyLabels.put(0x28, "Cursor Left");
        genericKeyLabels.put(0x29, "Cursor Right");
        genericKeyLabels.put(0x2A, "Menu Select (OK)");
        genericKeyLabels.put(0x2B, "Page +");
        genericKeyLabels.put(0x2C, "Page -");
        genericKeyLabels.put(0x2D, "Favorite");
        genericKeyLabels.put(0x2E, "Display (INFO | OSD)");
        genericKeyLabels.put(0x2F, "Format (Aspect)");
        genericKeyLabels.put(0x30, "SAP");
        genericKeyLabels.put(0x31, "Surround");
        genericKeyLabels.put(0x32, "Slow");
        genericKeyLabels.put(0x33, "Delimiter");
        genericKeyLabels.put(0x34, "Random");
        genericKeyLabels.put(0x35, "PIP On");
        genericKeyLabels.put(0x36, "PIP Off");
        genericKeyLabels.put(0x37, "PIP Freeze");
        genericKeyLabels.put(0x38, "PIP Swap");
        genericKeyLabels.put(0x39, "PIP Move");
        genericKeyLabels.put(0x3A, "PIP Input");
        genericKeyLabels.put(0x3B, "PIP Channel Up");
        genericKeyLabels.put(0x3C, "PIP Channel Down");
        genericKeyLabels.put(0x3D, "PIP MULTI");
        genericKeyLabels.put(0x3E, "Discreet Input 1");
        genericKeyLabels.put(0x3F, "Discreet Input 2");
        genericKeyLabels.put(0x40, "Discreet Input 3");
        genericKeyLabels.put(0x41, "Discreet Input 4");
        genericKeyLabels.put(0x42, "Discreet Input 5");
        genericKeyLabels.put(0x43, "Discreet Input 6");
        genericKeyLabels.put(0x44, "Discreet Input 7");
        genericKeyLabels.put(0x45, "Discreet Input 8");
        genericKeyLabels.put(0x46, "Discreet Input 9");
        genericKeyLabels.put(0x47, "Discreet Input 10");
        genericKeyLabels.put(0x48, "Channel List");
        genericKeyLabels.put(0x49, "HDMI 1");
        genericKeyLabels.put(0x4A, "HDMI 2");
        genericKeyLabels.put(0x4B, "HDMI 3");
        genericKeyLabels.put(0x4C, "HDMI 4");
        genericKeyLabels.put(0x4D, "Red");
        genericKeyLabels.put(0x4E, "Green");
        genericKeyLabels.put(0x4F, "Yellow");
        genericKeyLabels.put(0x50, "Blue");
        genericKeyLabels.put(0x51, "HDMI 5");
        genericKeyLabels.put(0x52, "A");
        genericKeyLabels.put(0x53, "B");
        genericKeyLabels.put(0x54, "C");
        genericKeyLabels.put(0x55, "D");
        genericKeyLabels.put(0x56, "Web/Internet");
        genericKeyLabels.put(0x57, "Widgets/Apps");
        genericKeyLabels.put(0x58, "Link (Device)");
        genericKeyLabels.put(0x59, "3D (Video)");
        genericKeyLabels.put(0x5A, "Picture Mode");
        genericKeyLabels.put(0x5B, "Sound Mode");
        genericKeyLabels.put(0x5C, "Clear/Cancel");
        genericKeyLabels.put(0x5D, "Standby");
        genericKeyLabels.put(0x5E, "Sleep");
        genericKeyLabels.put(0x5F, "Open/Close | Eject");
        genericKeyLabels.put(0x60, "PVR Menu");
        genericKeyLabels.put(0x61, "Popup Menu");
        genericKeyLabels.put(0x62, "Title (Top) Menu");
        genericKeyLabels.put(0x63, "Quick Skip");
        genericKeyLabels.put(0x64, "Instant Replay");
        genericKeyLabels.put(0x65, "Day +");
        genericKeyLabels.put(0x66, "Day -");
        genericKeyLabels.put(0x67, "Subtitle");
        genericKeyLabels.put(0x68, "Record Speed");
        genericKeyLabels.put(0x69, "Recordings");
        genericKeyLabels.put(0x6A, "Text On");
        genericKeyLabels.put(0x6B, "Text Off");
        genericKeyLabels.put(0x6C, "Text Hold");
        genericKeyLabels.put(0x6D, "Text Mix");
        genericKeyLabels.put(0x6E, "Text Expand");
        genericKeyLabels.put(0x6F, "Time");
        genericKeyLabels.put(0x70, "Text Update");
        genericKeyLabels.put(0x71, "Text Index. Bookmark");
        genericKeyLabels.put(0x72, "Text Reveal");
        genericKeyLabels.put(0x73, "White");
        genericKeyLabels.put(0x74, "Purple");
        genericKeyLabels.put(0x75, "TV/DTV");
        genericKeyLabels.put(0x76, "DTV");
        genericKeyLabels.put(0x77, "ATV");
        genericKeyLabels.put(0x78, "-/-- (10 Key)");
        genericKeyLabels.put(0x79, "Home");
        genericKeyLabels.put(0x7A, "Interactive");
        genericKeyLabels.put(0x7B, "Services");
        genericKeyLabels.put(0x7C, "Blu-ray");
        genericKeyLabels.put(0x7D, "PC");
        genericKeyLabels.put(0x7E, "Component 1");
        genericKeyLabels.put(0x7F, "Component 2");
        genericKeyLabels.put(0x80, "Component 3");
        genericKeyLabels.put(0x81, "DVI 1");
        genericKeyLabels.put(0x82, "DVI 2");
        genericKeyLabels.put(0x83, "Game");
        genericKeyLabels.put(0x84, "AUX 2");
        genericKeyLabels.put(0x85, "AUX 3");
        genericKeyLabels.put(0x86, "Netflix");
        genericKeyLabels.put(0x87, "Vudu");
        genericKeyLabels.put(0x88, "Help");
        genericKeyLabels.put(0x89, "Record Stop");
        genericKeyLabels.put(0x8A, "Option");
        genericKeyLabels.put(0x8B, "Tools");
        genericKeyLabels.put(0x8C, "Skype");
        genericKeyLabels.put(0x8D, "Pandora");
        genericKeyLabels.put(0x8E, "YouTube");
        genericKeyLabels.put(0x8F, "Audio Description");
        genericKeyLabels.put(0x90, "Screen Size");
        genericKeyLabels.put(0x91, "Blackscreen");
        genericKeyLabels.put(0x92, "Keystone");
        genericKeyLabels.put(0x93, "Keystone Up");
        genericKeyLabels.put(0x94, "Keystone Down");
        genericKeyLabels.put(0x95, "Zoom");
        genericKeyLabels.put(0x96, "Zoom In");
        genericKeyLabels.put(0x97, "Zoom Out");
        genericKeyLabels.put(0x98, "Focus|Autofocus");
        genericKeyLabels.put(0x99, "Focus Up");
        genericKeyLabels.put(0x9A, "Focus Down");
        genericKeyLabels.put(0x9B, "Picture Freeze");
        genericKeyLabels.put(0x9C, "Auto Adjust");
        genericKeyLabels.put(0x9D, "Play/Pause");
        // Ids 0x9E to 0xA0 are never put, so a lookup of any of them falls back to
        // defaultKeyLabel.
        genericKeyLabels.put(0xA1, "Amazon");
        genericKeyLabels.put(0xA2, "iPod");
        genericKeyLabels.put(0xA3, "Roku");
        genericKeyLabels.put(0xA4, "Yahoo");
        genericKeyLabels.put(0xA5, "Hulu");
        genericKeyLabels.put(0xA6, "Spotify");
        // Ids 0xA7 to 0xAF are also never put and fall back the same way.
        genericKeyLabels.put(0xB0, "SD");
        genericKeyLabels.put(0xB1, "Digit 11");
        genericKeyLabels.put(0xB2, "Digit 12");
        genericKeyLabels.put(0xB3, "Data");
        genericKeyLabels.put(0xB4, "Analog Terrest");
        genericKeyLabels.put(0xB5, "Digital Terrest");
        genericKeyLabels.put(0xB6, "Broadcast SAT");
        genericKeyLabels.put(0xB7, "COM  SAT");
        genericKeyLabels.put(0xB8, "Tuner Select");
        genericKeyLabels.put(0xB9, "Analog 1");
        genericKeyLabels.put(0xBA, "Analog 2");
        genericKeyLabels.put(0xBB, "Analog3");
        genericKeyLabels.put(0xBC, "Analog 4");
        genericKeyLabels.put(0xBD, "Analog 5");
        genericKeyLabels.put(0xBE, "Analog 6");
        genericKeyLabels.put(0xBF, "Analog 7");
        genericKeyLabels.put(0xC0, "Analog 8");
        genericKeyLabels.put(0xC1, "Analog 9");
        genericKeyLabels.put(0xC2, "Analog 10");
        genericKeyLabels.put(0xC3, "Analog 11");
        genericKeyLabels.put(0xC4, "Analog 12");
        genericKeyLabels.put(0xC5, "Digital 1");
        genericKeyLabels.put(0xC6, "Digital 2");
        genericKeyLabels.put(0xC7, "Digital 3");
        genericKeyLabels.put(0xC8, "Digital 4");
        genericKeyLabels.put(0xC9, "Digital 5");
        genericKeyLabels.put(0xCA, "Digital 6");
        genericKeyLabels.put(0xCB, "Digital 7");
        genericKeyLabels.put(0xCC, "Digital 8");
        genericKeyLabels.put(0xCD, "Digital 9");
        genericKeyLabels.put(0xCE, "Digital 10");
        genericKeyLabels.put(0xCF, "Digital 11");
        genericKeyLabels.put(0xD0, "Digital 12");
        genericKeyLabels.put(0xD1, "Broadcast Sat 1");
        genericKeyLabels.put(0xD2, "Broadcast Sat 2");
        genericKeyLabels.put(0xD3, "Broadcast Sat 3");
        genericKeyLabels.put(0xD4, "Broadcast Sat 4");
        genericKeyLabels.put(0xD5, "Broadcast Sat 5");
        genericKeyLabels.put(0xD6, "Broadcast Sat 6");
        genericKeyLabels.put(0xD7, "Broadcast Sat 7");
        genericKeyLabels.put(0xD8, "Broadcast Sat 8");
        genericKeyLabels.put(0xD9, "Broadcast Sat 9");
        genericKeyLabels.put(0xDA, "Broadcast Sat 10");
        genericKeyLabels.put(0xDB, "Broadcast Sat 11");
        genericKeyLabels.put(0xDC, "Broadcast Sat 12");
        genericKeyLabels.put(0xDD, "Comm Sat 1");
        genericKeyLabels.put(0xDE, "Comm Sat 2");
        genericKeyLabels.put(0xDF, "Comm Sat 3");
        genericKeyLabels.put(0xE0, "Comm Sat 4");
        genericKeyLabels.put(0xE1, "Comm Sat 5");
        genericKeyLabels.put(0xE2, "Comm Sat 6");
        genericKeyLabels.put(0xE3, "Comm Sat 7");
        genericKeyLabels.put(0xE4, "Comm Sat 8");
        genericKeyLabels.put(0xE5, "Comm Sat 9");
        genericKeyLabels.put(0xE6, "Comm Sat 10");
        genericKeyLabels.put(0xE7, "Comm Sat 11");
        genericKeyLabels.put(0xE8, "Comm Sat 12");
        genericKeyLabels.put(0xE9, "Program Information");
        genericKeyLabels.put(0xEA, "Program Navigation");
        genericKeyLabels.put(0xEB, "View Recording Schedules");
        genericKeyLabels.put(0xEC, "Delete");
        genericKeyLabels.put(0xED, "Rotate Right");
        genericKeyLabels.put(0xEE, "Rotate Left");
        genericKeyLabels.put(0xEF, "Rotate Center");
        genericKeyLabels.put(0xF0, "Skype");
        genericKeyLabels.put(0xF1, "Time Slip");
        genericKeyLabels.put(0xF2, "Radio; TV/Radio");
        genericKeyLabels.put(0xF3, "Counter Program");
        genericKeyLabels.put(0xF4, "Chapter Mark");
    }

    public static int convertToOFAKeyId(int keyId)
    {
        // Stays 0 when the variant is none of the three, or when keyId is not in that variant's
        // table, e.g. keyId 50 under OFA_8_EU. None of the three key-code tables maps any id to 0,
        // so a caller can treat 0 as "no code".
        int result = 0;

        // The variant comes from BlasterManager, not from the chart picked in setKeyChart. If the
        // two disagree, labels and key codes come from different tables. getOfaVariant must
        // not return null here, or equals throws.
        if (BlasterManager.singleton().getOfaVariant().equals(OfaVariant.OFA_8_EU))
        {
            // Checking containsKey before get matters: get returns null for a missing id, and
            // unboxing that null into the int result would throw a NullPointerException.
            if (ofa8EuKeyIds.containsKey(Integer.valueOf(keyId)))
            {
                result = ofa8EuKeyIds.get(Integer.valueOf(keyId));
                Logger.singleton().debug("convetToOFA8KeyId: " + result);
            }
        }
        else if (BlasterManager.singleton().getOfaVariant().equals(OfaVariant.OFA_8_US))
        {
            // Example: keyId 5 here gives 0x2D, the same code that keyId 1 gives in the EU branch.
            if (ofa8UsKeyIds.containsKey(Integer.valueOf(keyId)))
            {
                result = ofa8UsKeyIds.get(Integer.valueOf(keyId));
                Logger.singleton().debug("convetToOFA8USKeyId: " + result);
            }
        }
        else if (BlasterManager.singleton().getOfaVariant().equals(OfaVariant.OFA_5_EU)) {
            // Example: keyId 9, "POWER", gives 0x19.
            if (ofa5KeyIds.containsKey(Integer.valueOf(keyId))) {
                result = ofa5KeyIds.get(Integer.valueOf(keyId));
                Logger.singleton().debug("convetToOFA5KeyId: " + result);
            }
        }
        
        return result;
    }

    public static String getKeyLabel(int keyId)
    {
        // Hashtable.get takes the autoboxed id and returns null when it is absent. The lookup goes
        // only to currentLabels, with no check of BlasterManager's variant.
        String keyLabel = currentLabels.get(keyId);

        // Example: after setKeyChart with OFA_5_EU, id 45 returns "RED", while id 0 logs and
        // returns "Extended".
        if (keyLabel == null)
        {
            Logger.singleton().debug("No key label found for " + keyId);
            keyLabel = defaultKeyLabel;
        }

        return keyLabel;
    }

    public static JSONArray getOFAMappedKeyChart()
    {
        // Returned empty, with no entries, when the variant is none of the three.
        JSONArray result = new JSONArray();
        
        if (BlasterManager.singleton().getOfaVariant().equals(OfaVariant.OFA_8_EU))
        {
            // Entries come out in the Hashtable's keySet order, which is not guaranteed to be
            // ascending by id, so a caller that needs ids 1, 2, 3... in order has to sort them.
            for(Integer functionId : ofa8EuLabels.keySet())
            {
                // The try wraps a single entry, so a failure is logged and skips only that
                // function while the loop goes on with the rest.
                try
                {
                    JSONObject function = new JSONObject();
                    // Each element is an object of the form {"id": functionId, "label": text}, and
                    // that id is the value convertToOFAKeyId expects for the same variant.
                    function.put("id", functionId.intValue());
                    function.put("label", ofa8EuLabels.get(functionId));
                    result.put(function);
    
                    Logger.singleton().debug("----> Function: " + functionId.intValue() + " - " + ofa8EuLabels.get(functionId));
                }
                catch(Exception e)
                {
                    Logger.singleton().error("OFA 8 getOFAMappedKeyChart: " + e.toString());
                }
            }
        }
        else if (BlasterManager.singleton().getOfaVariant().equals(OfaVariant.OFA_8_US))
        {
            // Same loop over the US table: 58 entries, each id paired with its US label.
            for(Integer functionId : ofa8UsLabels.keySet())
            {
                try
                {
                    JSONObject function = new JSONObject();
                    function.put("id", functionId.intValue());
                    function.put("label", ofa8UsLabels.get(functionId));
                    result.put(function);
    
                    Logger.singleton().debug("----> Function: " + functionId.intValue() + " - " + ofa8UsLabels.get(functionId));
                }
                catch(Exception e)
                {
                    Logger.singleton().error("OFA 8 US getOFAMappedKeyChart: " + e.toString());
                }
            }
        }
        else if (BlasterManager.singleton().getOfaVariant().equals(OfaVariant.OFA_5_EU)) {
            // Same loop over the OFA 5 EU table: 57 entries.
            for(Integer functionId : ofa5Labels.keySet())
            {
                try
                {
                    JSONObject function = new JSONObject();
                    // The boxed Integer is put directly rather than through intValue, and org.json
                    // serializes it as the same number as the int used in the other two branches.
                    function.put("id", functionId);
                    function.put("label", ofa5Labels.get(functionId));
                    result.put(function);
    
                    Logger.singleton().debug("----> OFA5 Function: " + functionId.intValue() + " - " + ofa5Labels.get(functionId));
                }
                catch(Exception e)
                {
                    Logger.singleton().error("OFA 5 getOFAMappedKeyChart_5: " + e.toString());
                }
            }
        }

        return result;
    }

    public static void init()
    {
        // Must run before any other method returns chart data. Before this call every table is
        // empty, so convertToOFAKeyId returns 0, getOFAMappedKeyChart returns an empty array and
        // getKeyLabel returns defaultKeyLabel.
        initTables();
    }
    
    public static boolean isRepeatableKey(int keyId)
    {
        // The null branch returns false instead of throwing. Example: 27 is in the list and
        // returns true whatever chart is active, even though it is "Channnel +" in the OFA 8 EU
        // labels and "TV1" in the OFA 8 US labels; 26 returns false.
        return repeatableKeys != null ? repeatableKeys.contains(keyId) : false;
    }

    /**
     * Only the label chart changes; convertToOFAKeyId and getOFAMappedKeyChart keep following
     * BlasterManager. Any other variant leaves the current chart in place. A null variant throws
     * on equals.
     */
    public static void setKeyChart(BlasterType blasterType, OfaVariant variant)
    {
        // Enum constants are singletons, so equals here matches by identity. Example: after this
        // call with OFA_5_EU, getKeyLabel(45) returns "RED" where the OFA 8 EU chart would give
        // "Pause".
        if (variant.equals(OfaVariant.OFA_5_EU)) {
            currentLabels = ofa5Labels;
        }
        else if (variant.equals(OfaVariant.OFA_8_EU))
        {   
            currentLabels = ofa8EuLabels;
        }
        else if (variant.equals(OfaVariant.OFA_8_US))
        {
            currentLabels = ofa8UsLabels;
        }
    }
}
