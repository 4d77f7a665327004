/*
 * Holds shared static settings: a mutable version string, three fixed service base URLs, the log
 * tag and a portrait-only flag.
 */
package com.elvora.cce.lib.datatype;

public final class CCEConstants {

	public static String ApplicationVersion = "";

	public static final String[] QuickSetCloud_URLs = new String[] 
			{ 
			"https://service1.cloud.example/Lite.svc/",
			"https://service2.cloud.example/Lite.svc/",
			"https://service3.cloud.example/Lite.svc/"
			};



	public static final String LOGTAG = "UEI.CCE";

	public static boolean PortraitModeOnly = true;
}
