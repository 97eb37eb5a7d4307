/*
 * One-method callback through which an SDK call reports a request code, a result code and a data
 * string.
 */
package com.dh.callback;

public interface IDHSDKCallback {

	void onDHSDKResult(int requestCode, int resultCode, String data);
}
