/*
 * Wraps any caught Throwable in a checked exception; log() writes its full stack trace to the SDK
 * log.
 */
package com.dh.framework.exception;

import com.dh.logsdk.log.Log;

public class DHException extends Exception {

	public DHException(Throwable cause) {
		super(cause);
	}

	public void log() {
		Log.e(android.util.Log.getStackTraceString(this));
	}
}
