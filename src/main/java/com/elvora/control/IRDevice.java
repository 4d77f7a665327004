/*
 * Describes one controlled device and owns its list of IR functions. setFunctions links each
 * function back to this device, and ToggleIndex is state shared by every linked function that
 * reads it and advances it.
 */
package com.elvora.control;

import java.util.ArrayList;
import java.util.List;

public class IRDevice {
	public String Name = "";
	public String Brand = "";
	public String Model = "";
	public String DeviceTypeName = "";
	public String Codeset = "";
	public int DeviceTypeNumber = 0;
	public int CodesetNumber = 0;
	public String DeviceModes = "";
	public int Id = 0;
	public int BlasterType = 1;
	public List<IRFunction> Functions = new ArrayList<IRFunction>();
	public int ToggleIndex = 0;
	
		
	public IRDevice(String codeset, int blasterType){
		Codeset = codeset;
		BlasterType = blasterType;
	}
	
	/**
	 * Linear search that returns the first function with the key id, or null.
	 */
	public IRFunction getFunction(int keyId){
		
		if (Functions != null){
			for(IRFunction function : Functions){
				if (function.KeyId == keyId)
					return function;
			}
		}
		
		return null;
	}
	
	/**
	 * A different previous list is cleared in place, so any other holder of that list sees it
	 * emptied.
	 */
	public void setFunctions(List<IRFunction> functions){
		if (this.Functions != null && this.Functions != functions){
			this.Functions.clear();
		}
		
		this.Functions = functions;
		
		if (functions != null){
			for(IRFunction function : functions){
				function.Parent = this;
			}
		}
	}
}
