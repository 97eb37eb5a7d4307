package com.dh.framework.utils;

import android.content.Context;

public class DHAPPUtils {

	/**
	 * True when the device's locale country is CN.
	 */
	public static boolean isChina(Context context) {
		return "CN".equals(context.getResources().getConfiguration().locale.getCountry());
	}
}
