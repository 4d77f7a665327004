/*
 * Plain data for one macro step: blaster id, codeset, key and delay.
 */
package com.elvora.control;

public class KeyMacro {

	public int BlasterId = 0;
	public String Codeset = "";
	public int KeyId = 0;
	public int Delay = 0;
	
	public KeyMacro(){
		
	}
}
