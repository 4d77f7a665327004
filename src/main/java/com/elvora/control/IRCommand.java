/*
 * Wraps one IR key request for a blaster, holding the codeset, key, operation mode and target
 * blaster that execute() then acts on. A break-mode command only reads the blaster's pending
 * response. Any other command is sent only for SmartControl blasters, through the manager's
 * codeset test with the OFA key id and CodesetData.
 */
package com.elvora.control;

import com.elvora.assets.KeyChartManager;
import com.elvora.driver.BlasterType;
import com.elvora.utils.Logger;

import blaster.Blaster;

public class IRCommand {

	public int Delay = 0;
	public byte[] CodesetData = null;
	
	public String Codeset;
	public int KeyId;
	public int OperationMode;
	public Blaster Blaster;
	
	public IRCommand(String codeset, int keyId, int operationMode, Blaster blaster){
		
		Codeset = codeset;
		KeyId = keyId;
		OperationMode = operationMode;
		Blaster = blaster;
		
	}
	
	/**
	 * Returns false when there is no blaster, for any blaster type other than SmartControl, and
	 * when an exception is caught and logged.
	 */
	public boolean execute(){
		Logger logger = Logger.singleton();
		boolean result = false;
		
		if (Blaster == null)
			return result;
		
		try{
			if (isStopIR()){
				logger.debug("----> Sending Stop IR command");
				Blaster.readResponse();
				result = true;
			}
			else{
				logger.debug("----> Sending IR command");
				
				if (Blaster.getBlasterType() == BlasterType.SmartControl){
					
					int ofaKeyID = KeyChartManager.convertToOFAKeyId(KeyId);
					
					result = BlasterManager.singleton().testCodeset(Codeset, ofaKeyID, CodesetData);
				}
			}
		}
		catch(Exception ex) { 
			Logger.singleton().error("IRComand.execute: " + ex.toString());
		}
		
		return result;
	}
	
	public boolean isStopIR(){
		
		// operation mode 1 stops the IR transmission
		return (OperationMode == Constants.BlastOperation.Break);
	}
}
