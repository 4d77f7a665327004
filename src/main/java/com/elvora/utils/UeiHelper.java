package com.elvora.utils;

import java.util.Base64;

public class UeiHelper {
	/**
	 * Encodes the user id (blaster name, app decoration and device info) for the online service:
	 * Base64 of its bytes, on one line.
	 */
	public static String uei_enc_id(byte[] id) {
		return Base64.getEncoder().encodeToString(id);
	}
}
