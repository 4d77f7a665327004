/*
 * Builds a model of one discovered UPnP device from an SSDP message plus the text of its XML
 * description. Each constructor first copies max-age, location, server info and USN from the
 * message. It then pull-parses the description through root, specVersion, device and iconList,
 * skipping unknown elements, and resolves relative icon URLs against the location read earlier.
 * Equality and hashing use only the USN. Codeset brand, count and category come later through
 * setters or copyCodesetInfo, and updateDescription parses again when the text changes.
 */
package com.elvora.devicediscovery;

import android.graphics.Bitmap;
import android.util.Xml;

import device2.DeviceCategory;

import ssdp.AliveNotification;
import ssdp.DiscoveryMessage;
import ssdp.LocationProvider;
import ssdp.MaxAgeProvider;
import ssdp.SearchResponse;
import ssdp.ServerInfoAccessor;
import ssdp.Urn;
import ssdp.Usn;

import upnp.DeviceIcon;

import com.elvora.utils.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UPnPDevice {
	
	/**
	 * Element names are matched as written, because parseDescription turns namespace processing
	 * off; MANUFACTURE is accepted as an alternate manufacturer tag.
	 */
	private static final String ROOT = "root";
	private static final String SPECVERSION = "specVersion";
	private static final String MINOR = "minor";
	private static final String MAJOR = "major";
	private static final String DEVICE = "device";
	private static final String DEVICETYPE = "deviceType";
		private static final String MANUFACTURER = "manufacturer";
		private static final String MANUFACTURE = "manufacture";
		private static final String FRIENDLYNAME = "friendlyName";
		private static final String MODELNAME = "modelName";
		private static final String MODELNUMBER = "modelNumber";
		private static final String MODELDESCRIPTION = "modelDescription";
		private static final String ICONLIST = "iconList";
		private static final String ICON = "icon";
		
	
	/**
	 * date and searchTarget are set only by the search-response constructor; the
	 * alive-notification path leaves both empty.
	 */
	private String date = "";
	private Usn usn;
	private URL location;
	private String operationSystem = "";
	private String operationSystemVersion = "";
	private String upnpVersion = "";
	private String product = "";
	private String productVersion = "";
	private String searchTarget = "";
	
	private String descriptionVersion = "";
	private String friendlyName = "";
	private String manufacturer = "";
	private String modelName = "";
	private String modelNumber = "";
	private String modelDescription = "";
	private Urn deviceType;
	/**
	 * Starts as an empty array, and parseIconList always returns an array, so this field is never
	 * null.
	 */
	private DeviceIcon[] icons = new DeviceIcon[0];
	private String description = "";
	
	/**
	 * The description never supplies the first three codeset fields, so they keep these defaults
	 * until a setter or copyCodesetInfo fills them; excludable is set while parsing deviceType.
	 */
	private String codesetBrand = "";
	private int codesetCount = 0;
	private DeviceCategory codesetDeviceType = DeviceCategory.UNSUPPORTED;
	private boolean excludable = false;
	
	private int maxAge;
	
	/**
	 * Base info must be read before parsing, because parseIcon resolves icon URLs against location
	 * during parseDescription.
	 */
	UPnPDevice(SearchResponse response, String description) throws IOException, XmlPullParserException{
		readBaseInfo(response);
		date = response.getDate();
		searchTarget = response.getSearchTarget();
		parseDescription(description);
	}
	
	UPnPDevice(AliveNotification notification, String description) throws IOException, XmlPullParserException{
		readBaseInfo(notification);
		date = "";
		parseDescription(description);
	}
	
	
	
	/**
	 * Reads one icon element. width, height and depth default to "0" when absent, and
	 * Integer.parseInt throws NumberFormatException on text that is not a number.
	 */
	private DeviceIcon parseIcon(XmlPullParser parser) throws IOException, XmlPullParserException  {
        parser.require(XmlPullParser.START_TAG, null, ICON);

        String iconMimeType = "";
        String iconWidth = "0";
        String iconHeight = "0";
        String iconDepth = "0";
        String iconUrlString = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("mimetype")) {
            	iconMimeType = readText(parser, name);
            }
            else if (name.equals("width")) {
            	iconWidth = readText(parser, name);
            } 
            else if (name.equals("height")) {
            	iconHeight = readText(parser, name);
            } 
            else if (name.equals("depth")) {
            	iconDepth = readText(parser, name);
            } 
            else if (name.equals("url")) {
            	
            	String url = readText(parser, name);
            	
            	if (url.length() == 0)
            		iconUrlString = null;
            	else if (url.charAt(0) == '/')
            		iconUrlString = originOf(location.toString()) + url;
            	else
            		iconUrlString = baseUrlOf(location.toString()) + "/" + url;
            } 
            else {
                    skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, ICON);

		return new DeviceIcon(iconMimeType, Integer.parseInt(iconWidth),
		        Integer.parseInt(iconHeight), Integer.parseInt(iconDepth), iconUrlString == null ? null : new URL(iconUrlString));
	}
	
	private String originOf(String s){
		
		String schemeSeparator = "://";
		
		int i = s.indexOf(schemeSeparator);
		
		if(i != -1){
			int firstSlash = s.indexOf('/', i + schemeSeparator.length());
			if(firstSlash > i){
				s = s.substring(0, firstSlash);
			}
		}
		
		return s;
	}
   
	/**
	 * Expects the parser on the tag's start tag and leaves it on the matching end tag. An element
	 * with no text yields "". require throws when the element holds child tags instead of plain
	 * text.
	 */
	private String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String result = "";
        
        parser.require(XmlPullParser.START_TAG, null, tag);
        
        if (parser.next() == XmlPullParser.TEXT) {
        	result = parser.getText();
        	parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, tag);
        
        return result;
	}
	
	private void readMaxAge(MaxAgeProvider message) {
		maxAge = message.getMaxAge();
	}
	
	/**
	 * On a malformed location the error is logged and the field keeps its previous value, which is
	 * null in a new object.
	 */
	private void readLocation(LocationProvider message) {
		
		try {
			location = new URL(message.getLocation());
		} catch (MalformedURLException e) {
			Logger.singleton().error("Invalid location field:" + message.getLocation());
		}
	}
	
	/**
	 * The intersection bound lets both message kinds share this method, as long as each one
	 * provides max-age, location, server info and a USN.
	 */
	private <T extends DiscoveryMessage & MaxAgeProvider & LocationProvider & ServerInfoAccessor> void readBaseInfo(T message) {
		readMaxAge(message);
		readLocation(message);
		readOsInfo(message);
		usn = message.getUsn();
	}
	
	/**
	 * The server header's product name and version are stored as the operating-system fields, and
	 * its extension name and value as the product fields.
	 */
	private void readOsInfo(ServerInfoAccessor message) {
		operationSystem = message.getProductName();
		operationSystemVersion = message.getProductVersion();
		upnpVersion = message.getUpnpVersion();
		
		product = message.getExtensionName();
		productVersion = message.getExtensionValue();
	}
	
	/**
	 * nextTag moves the parser to the document element that parseRoot requires. description is
	 * assigned only after a successful parse, but the fields are overwritten as they are read, so
	 * a failure can leave a mix of old and new values.
	 */
	private void parseDescription(String deviceDescription) throws IOException, XmlPullParserException {
		
    	XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(deviceDescription));
        parser.nextTag();
        parseRoot(parser); 
		
		description = deviceDescription;
	}
	

    /**
     * Handles only the direct children of device. Nested lists, such as embedded devices, are
     * skipped whole. A deviceType child also sets excludable from its URN.
     */
    private void parseDevice(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, DEVICE);
        
        while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        
	        if (name.equals(DEVICETYPE)) {
	        	deviceType = new Urn(readText(parser, name));
	        	excludable = deviceType.isExcluded();
	        	Logger.singleton().debug("-------- Can be excluded: " + excludable);
	        }
	        else if (name.equals(FRIENDLYNAME)) {
	        	friendlyName = readText(parser, name);
	        } 
	        else if (name.equals(MANUFACTURER) || name.equals(MANUFACTURE)) {
	        	manufacturer = readText(parser, name);
	        } 
	        else if (name.equals(MODELNAME)) {
	        	modelName = readText(parser, name);
	        } 
	        else if (name.equals(MODELNUMBER)) {
	        	modelNumber = readText(parser, name);
	        } 
	        else if (name.equals(MODELDESCRIPTION)) {
	        	modelDescription = readText(parser, name);
	        } 
	        else if (name.equals(ICONLIST)) {
	        	icons = parseIconList(parser);
	        } 
	        else {
	                skipElement(parser);
	        }
        }
    }

    /**
     * Collects the icon children in document order and skips every other child.
     */
    private DeviceIcon[] parseIconList(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<DeviceIcon> icons = new ArrayList<DeviceIcon>();
        parser.require(XmlPullParser.START_TAG, null, ICONLIST);
        
        while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        
	        if (name.equals(ICON)) {
	        	DeviceIcon icon = parseIcon(parser);

	            if (icon != null) {
	                    icons.add(icon);
	            }
	        } 
	        else {
	                skipElement(parser);
	        }
        }
        
        return icons.toArray(new DeviceIcon[0]);
    }
	
    // strips the last path segment (and its slash) after the scheme
    private String baseUrlOf(String s){
    	
    	String schemeSeparator = "://"; 
    
    	int i = s.indexOf(schemeSeparator);
    	if(i == -1){
    		return s;
    	}
    	for(int j = i + schemeSeparator.length();;){
    		int k = s.indexOf('/', j);
    		if(k == -1){
    			if(j > i){
    				--j;
    				s = s.substring(0, j);
    			}
    			return s;
    		}
    		j = k + 1;
    	}  	
    
    }
    
    
    /**
     * Requires the document element to be named root. A later device element overwrites the fields
     * it contains that an earlier one set.
     */
    private void parseRoot(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, ROOT);
        
        while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        
	        if (name.equals(SPECVERSION)) {
	                parseSpecVersion(parser);
	        } 
	        else if (name.equals(DEVICE)) {
	        	parseDevice(parser);
	        } 
	        else {
	        	skipElement(parser);
	        }
        }
        
    }


    /**
     * Builds descriptionVersion only when both parts are present, so major 1 and minor 0 give
     * "1.0"; otherwise the previous value stays.
     */
    private void parseSpecVersion(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, SPECVERSION);

        String major = "";
        String minor = "";
        
        while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	                continue;
	        }
	        String name = parser.getName();
	        
	        if (name.equals(MAJOR)) {
	        	major = readText(parser, name);
	        } 
	        else if (name.equals(MINOR)) {
	        	minor = readText(parser, name);
	        } 
	        else {
	                skipElement(parser);
	        }
        }
        
        if ((major.length() > 0) && (minor.length() > 0)) {
                descriptionVersion = major + "." + minor;
        }
    }

    /**
     * Must start on a start tag. It counts the nesting depth and stops on the matching end tag, so
     * the caller's next() continues with the following sibling.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        while (depth != 0) {
            switch (parser.next()) {
            	case XmlPullParser.START_TAG:
                        depth++;
                        break;
            	case XmlPullParser.END_TAG:
                        depth--;
            	case XmlPullParser.START_DOCUMENT:
            		break;
            	case XmlPullParser.END_DOCUMENT:
            		break;
            	case XmlPullParser.TEXT:
            		break;
            	default:
                        break;
            }
        }
    }
	
	
	/**
	 * Reparses only when the text has changed. If the new text fails to parse or leaves description
	 * empty, the old text is parsed again to restore the fields.
	 */
	void updateDescription(String deviceDescription) throws IOException, XmlPullParserException {
		// Skips all work when the text is unchanged; a null description forces a parse.
		if((description == null) || (description.equals(deviceDescription) == false)){
			String oldDescription = description;
			try {
				parseDescription(deviceDescription);
			} catch (XmlPullParserException e) {
				// Parsing the old text again overwrites fields that the failed parse partly set;
				// if that second parse also fails, its exception propagates instead of the
				// original one.
				parseDescription(oldDescription);
				throw e;
			}
			if((description == null) || (description.length() == 0)){
				parseDescription(oldDescription);
			}
		}
	}
	
	
	/**
	 * Set from the deviceType URN while parsing, or copied by copyCodesetInfo.
	 */
	public boolean canBeExcluded(){
		return excludable;
	}
	
	/**
	 * Copies only the three codeset fields and the exclusion flag parsed from the source's
	 * deviceType; description and network fields are left as they are.
	 */
	public void copyCodesetInfo(UPnPDevice source){
		codesetBrand = source.codesetBrand;
		codesetCount = source.codesetCount;
		codesetDeviceType = source.codesetDeviceType;
		excludable = source.excludable;
	}
	
	/**
	 * Hashes the USN's text, so the identity of a device rests on its USN alone.
	 */
	@Override
	public int hashCode(){
		return usn.toString().hashCode();
	}
	
	@Override
	public boolean equals(Object obj){
		// Two instances with the same USN are equal even when their descriptions differ.
		if(obj instanceof UPnPDevice){
			return ((UPnPDevice)obj).usn.equals(usn);
		} else {
			return false;
		}
	}
	
	/**
	 * Prefers an explicitly set codeset brand and falls back to the parsed manufacturer when that
	 * brand is empty.
	 */
	public String getCodesetBrand() {
		if(codesetBrand.length() > 0){
			return(codesetBrand);
		} else {
			return(manufacturer);
		}
	}

	public int getCodesetCount() {
		return codesetCount;
	}
	
	public DeviceCategory getCodesetDeviceType(){
		return codesetDeviceType;
	}

	
	public String getDate() {
		return date;
	}


	public String getDescription() {
		return description;
	}
	
	public String getDescriptionVersion() {
		return descriptionVersion;
	}
	
	/**
	 * Returns one bitmap per icon in the same order, or null rather than an empty array when there
	 * are no icons.
	 */
	public Bitmap[] getDeviceIcons(){
		if(icons != null && icons.length > 0){
			Bitmap[] bitmaps = new Bitmap[icons.length];
			for(int i = 0; i < icons.length; ++i){
				bitmaps[i] = icons[i].getBitmap();
			}
			return bitmaps;
		} else {
			return null;
		}
	}
	
	public Urn getDeviceType(){
		return deviceType;
	}

	

	public String getFriendlyName() {
		return friendlyName;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public DeviceIcon[] getIcons() {
		return icons;
	}

	public URL getLocation() {
		return location;
	}


	public String getManufacturer() {
		return manufacturer;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public String getModelDescription() {
		return modelDescription;
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public String getOperationSystem() {
		return operationSystem;
	}

	public String getOperationSystemVersion() {
		return operationSystemVersion;
	}

	public String getProduct() {
		return product;
	}
	
	public String getProductVersion() {
		return productVersion;
	}
	
	public String getSearchTarget() {
		return searchTarget;
	}
	
	public String getUpnpVersion() {
		return upnpVersion;
	}


	public Usn getUsn() {
		return usn;
	}
	
	/**
	 * Returns an empty string when the USN is not in URN form.
	 */
	public String getUsnDeviceType(){
		if(usn.isUrn()){
			return usn.getUrn().toString();
		} else {
			return("");
		}
	}
	
	public UUID getUsnUuid(){
		return usn.getUuid();
	}
	
	public void setCodesetBrand(String brand) {
		codesetBrand = brand;
	}

	public void setCodesetCount(int count) {
		codesetCount = count;
	}
	
	public void setCodesetDeviceType(DeviceCategory type){
		codesetDeviceType = type;
	}
}
