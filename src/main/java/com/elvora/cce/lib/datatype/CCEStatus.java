/*
 * Enumerates result codes, each with message text and an integer. Negative codes mean failure or
 * not implemented, 0 means success, 1 to 16 are specific errors, and 201 to 203 are lifecycle
 * states. Two lookups map text or an integer back to a value.
 */
package com.elvora.cce.lib.datatype;

public enum CCEStatus
{
    NOT_IMPLEMENTED ( "Not implemented", -2),
	FAILED  ( "FAILED", -1),
	SUCCESS ( "ok", 0),
	INVALID_DEVICE_ID ( "Invalid device Id", 1),
	INVALID_COMMAND_ID ( "Invalid command Id", 2),
	NETWORK_ERROR ("Network error", 3),
	INVALID_ARG ("Invalid argument", 4),
	INVALID_DISCOVERY_METHOD ("Invalid discovery method", 5),
	DATABASE_ERROR ("Database error", 6),
	WRONG_NO_OF_ARGS ("Wrong no of args", 7),
	ERROR ("error", 8),
	UNAUTHORIZED ( "unauthorized", 9),
	AUTHLOST("Authentication has lost", 10),    
	AMBIGUOUS_DEVICE_RESOLVE_ERROR("Ambiguous device cannot be resolved", 11),
	TIMED_OUT("Timed out", 12),
	OPERATION_CANCELLED("Operation cancelled", 13),
	NOT_CONNECTED("Device is not connected", 14),
	CCE_NO_APPS_AVAILABLE ("Apps are not available", 15),
    FORBIDDEN  ( "forbidden", 16),
    
    NOT_INITED_OR_STOPPED ( "Not Initialized", 201), 
    NOT_STARTED ("Not Started", 202),
    NOT_STOPPED ("Not Stopped", 203);
    
	// Private fields
	private String stringValue;
	private int intValue;
	private CCEStatus(String str, int value)
	{
		stringValue = str;
		intValue = value;
	}
    
	// retrieve by string (case insensitive)
	public static CCEStatus getStatus(String str) {		

		// Matching uses the message text, not the constant name, so "OK" gives SUCCESS while
		// "success" falls back to FAILED.
		CCEStatus result = CCEStatus.FAILED;
		
		CCEStatus[] types = CCEStatus.values();
		
		for (CCEStatus type : types) 
		{
			if (type.stringValue.compareToIgnoreCase(str) == 0)
			{ 
				result = type; break;
			} 
		}	
		
		return result;
    }
		
	// retrieve by integer
    public static CCEStatus getStatus(int value) {
    	
		// An unknown code such as 99 also yields FAILED, so a FAILED result cannot tell -1 apart
		// from an unmatched code.
		CCEStatus result = CCEStatus.FAILED;
		
		CCEStatus[] statuses = CCEStatus.values(); 

		for (CCEStatus status : statuses) 
		{
			if (status.intValue == value) { result = status;  break; } 
		}
		
		return result;
    }

    // Return as integer
    public int toInteger() {
        return intValue;
    }
	
    // Return as string
    @Override
    public String toString() {
        return stringValue;
    }
}
