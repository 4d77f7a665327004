/*
 * Holds one key's label and its alternative data strings, and hands them out in rotation to
 * support toggling codes.
 */
package com.elvora.control;

import android.util.Log;

public class IRFunction {

	public IRDevice Parent = null;
	public int KeyId;
	public String Label;
	public String[] FunctionData;
	private int nextDataIndex = 0;
	
	public IRFunction(int keyId, String label, String[] functionData){
		KeyId = keyId;
		Label = label;
		FunctionData = functionData;
	}

	
	/**
	 * While the parent's ToggleIndex is in range, returns that entry and advances the index,
	 * wrapping to 0: with two entries and index 1 it returns entry 1 and resets to 0. Otherwise it
	 * rotates a private index. Returns "" when there is no parent or no data.
	 */
	public String getFunctionData(){
		
		//
		// Support toggle
		//
		String result = "";
		if (Parent != null && FunctionData != null && FunctionData.length > 0){
			int index = Parent.ToggleIndex;
			
			if (index >= 0 && index < FunctionData.length){
				result = FunctionData[index];
				
				Parent.ToggleIndex++;
				if (Parent.ToggleIndex >= FunctionData.length)
					Parent.ToggleIndex = 0;
			}
			else{
				result = FunctionData[nextDataIndex];
				nextDataIndex++;
				
				if (nextDataIndex >= FunctionData.length)
					nextDataIndex = 0;
			}
		}

		Log.e(Constants.LOGTAG, "Key Data = " + result);
		
		return result;
		
	}
}
