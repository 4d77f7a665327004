/*
 * Defines integer status codes and maps each one to readable text. The non-negative codes run
 * without gaps from 0 for SUCCESS up to 31. The two service states use -1 and -2, so they never
 * collide with the others. getString is the only logic, and it turns any code into a message.
 */
package com.elvora.control;

public class ResultCode {

	/**
	 * SUCCESS is the only zero value, so code == SUCCESS tests for success and any other value
	 * means a failure or a state.
	 */
	static public final int SUCCESS = 0;
	static public final int ERROR = 1;
	static public final int NOTFOUND = 2;
	static public final int NOTIMPLEMENTED = 3;
	static public final int BUSY = 4;
	static public final int DUPLICATE = 5;
	static public final int INVALID_SESSION = 6;
	static public final int OUT_OF_MEMORY = 7;
	static public final int MAXIMUM_DEVICES_REACHED = 8;
	static public final int SERVICES_NOT_READY = 9;
	static public final int INVALID_AUTHENTICATION_KEY = 10; 
	static public final int ERROROPENINGDATABASE = 11;
	static public final int IRLEARNING_FAILED = 12;
	static public final int IRLEARNING_TIMEOUT = 13;
	static public final int IRLEARNING_ABORTED = 14;
	static public final int MAXIMUM_LEARNCODES_REACHED = 15;
	static public final int MODEL_SEARCH_LOCKED = 16;
	static public final int FIRMWAREUPDATE_INPROGRESS = 17;
	static public final int FIRMWAREUPDATE_INVALIDDATA = 18;
	static public final int FIRMWAREUPDATE_INVALIDCOMMAND = 19;
	static public final int FIRMWAREUPDATE_MEMORYERROR = 20;
	static public final int FIRMWAREUPDATE_TIMEOUT = 21;
	static public final int FAILEDTOAUTHENTICATEONLINEACCESS = 22;
	static public final int ONLINESERVICEISNOTAVAILABLE = 23;
	static public final int ONLINECODENOTSUPPORTED = 24;
	static public final int ONLINEACCESSDENIED = 25;
	static public final int ONLINEINVALIDPARAMETERS = 26;
	static public final int ONLINEACCESSLIMITHASREACHED = 27;
	static public final int IR_PORT_DISABLED = 28;
	static public final int OPERATIONABORTED = 29;
	static public final int BLASTERDISCOVERYABORTED = 30;
	static public final int NOVALIDWIFICONNECTION = 31;
	
	/**
	 * Kept below zero, apart from the 0 to 31 range above.
	 */
	static public final int QUICKSETSERVICESNOTACTIVATED = -1;
	static public final int QUICKSETSERVICESNOTREGISTERED = -2;
	
	
	/**
	 * Looks the code up in one switch. A code with no case falls through to the preset "Error"
	 * text, so the result is never null. The codes without a case are ERROR (1), NOTIMPLEMENTED
	 * (3) and BUSY (4), along with any number outside the defined set. For example, getString(4)
	 * returns "Error", while getString(13) returns the timeout message.
	 */
	static public String getString(int code){
		
		// The default message for every code that no case below names.
		String err = "Error";
		switch(code){
			case SUCCESS: err = "Success"; break;
			// The negative codes are matched like any other case; the order of the cases has no
			// effect on the result.
			case QUICKSETSERVICESNOTREGISTERED: err = "Quickset Services Not Registered"; break;
			case QUICKSETSERVICESNOTACTIVATED: err = "Quickset Services Not Activated"; break;
			case NOTFOUND: err = "Not found"; break;
			case DUPLICATE: err = "Duplcate"; break;
			case INVALID_SESSION: err = "Invalid Session ID"; break;
			case OUT_OF_MEMORY: err = "Out of Memory in UEI Blaster"; break;
			case MAXIMUM_DEVICES_REACHED: err = "Maximum Devices Allowed Has Reached"; break;
			case MAXIMUM_LEARNCODES_REACHED: err = "Maximum Learned Functions Allowed Has Reached"; break;
			case SERVICES_NOT_READY: err = "Quickset Services are not ready"; break;
			case INVALID_AUTHENTICATION_KEY: err = "Invalid Authentication Key"; break;
			case ERROROPENINGDATABASE: err = "Error on opening Database"; break;
			case NOVALIDWIFICONNECTION: err = "No valid WiFi connection"; break;
			case IRLEARNING_FAILED: err = "IR Learning is Failed"; break;
			case IRLEARNING_TIMEOUT: err = "IR Learning is Timed Out"; break;
			case IRLEARNING_ABORTED: err = "IR Learning is Aborted"; break;
			case MODEL_SEARCH_LOCKED: err = "Model Search is Locked"; break;
			case FIRMWAREUPDATE_INPROGRESS: err = "Firmware update is in progress"; break;
			case FIRMWAREUPDATE_INVALIDDATA: err = "Invalid firmware data"; break;
			case FIRMWAREUPDATE_INVALIDCOMMAND: err = "Invalid secure flash load command"; break;
			case FIRMWAREUPDATE_MEMORYERROR: err = "Bad memory"; break;
			case FIRMWAREUPDATE_TIMEOUT: err = "Firmware update timed out"; break;
			case FAILEDTOAUTHENTICATEONLINEACCESS: err = "Failed to authenticate user for online access."; break;
			case ONLINESERVICEISNOTAVAILABLE: err = "Online service is not available."; break;
			case ONLINECODENOTSUPPORTED: err = "Online code is not supported."; break;
			case ONLINEACCESSDENIED: err = "Online access is denied."; break;
			case ONLINEINVALIDPARAMETERS: err = "Online parameters are invalid."; break;
			case ONLINEACCESSLIMITHASREACHED: err = "Online access limit has reached."; break;
			case IR_PORT_DISABLED: err = "IR Port is disabled."; break;
			case OPERATIONABORTED: err = "Operation was aborted."; break;
			case BLASTERDISCOVERYABORTED: err = "Blaster discovery was calceled"; break;
		}
		
		return err;
	}
	
}
