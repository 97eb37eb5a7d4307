package com.dh.framework.callback;

import android.content.Context;

import com.dh.logsdk.log.Log;

/**
 * Receives the answer of a DHHttpUtils request on the main thread.
 */
public class DHHttpCallBack<T> {

	public DHHttpCallBack() {
	}

	/**
	 * The context and the two flags are taken as the callers pass them.
	 */
	public DHHttpCallBack(Context context, boolean flag1, boolean flag2) {
	}

	public void onSuccess(T result) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
		Log.e("request failed (" + errorNo + "): " + strMsg);
	}
}
