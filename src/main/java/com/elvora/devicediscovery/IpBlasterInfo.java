/*
 * Carries the network details of an IP blaster and derives its BlasterType from the platform
 * string.
 */
package com.elvora.devicediscovery;

import com.elvora.driver.BlasterType;

public class IpBlasterInfo {

	public String Name, Address, MacAddress, Platform;
	public int Port;
	public boolean IRKeepAlive;
	
	static public final String PCSimulation = "PC";
	static public final String PortalPlatform = "Portal";
	static public final String HashiPlatform = "Hashi";
	
	public IpBlasterInfo(String name, String address, String macAddress, int port, String platform, boolean irKeepAlive){
	
		Name = name;
		Address = address;
		MacAddress = macAddress;
		Port = port;
		Platform = platform;
		IRKeepAlive = irKeepAlive;
	}
	
	/**
	 * Matches are exact and case-sensitive. Hashi maps to QSMiniBlaster, Portal to BLEBlaster, and
	 * the three listed spellings to SmartControl. Null or any other text, including the PC
	 * constant, falls back to QSIROEMBlaster.
	 */
	public BlasterType getBlasterType(){
		
		BlasterType type = BlasterType.QSIROEMBlaster;
			
		if (Platform != null){
			if (Platform.compareTo(HashiPlatform) == 0){
					type = BlasterType.QSMiniBlaster;
			}
			else if (Platform.compareTo(PortalPlatform) == 0){
				type = BlasterType.BLEBlaster;
			}
			else if (Platform.compareTo("Smart") == 0 || Platform.compareTo("5mart") == 0 || Platform.compareTo("SmArt") == 0){
				type = BlasterType.SmartControl;
			}
		}
		
		return type;
	}
}
