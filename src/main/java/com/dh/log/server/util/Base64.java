package com.dh.log.server.util;

/**
 * Standard Base64, as the network report's protocol needs it.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
