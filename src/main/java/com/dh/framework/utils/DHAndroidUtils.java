package com.dh.framework.utils;

import android.content.Context;
import android.os.Build;

public class DHAndroidUtils {

	/**
	 * "model" gives the device model, "release" the OS release; any other name gives "".
	 */
	public static String tool(Context context, String name) {
		if ("model".equals(name)) {
			return Build.MODEL;
		}
		if ("release".equals(name)) {
			return Build.VERSION.RELEASE;
		}
		return "";
	}
}
