/*
 * Wraps the app-private preferences file dh_sp. Each getInstance call makes a new wrapper over
 * that same file. setInt uses commit, which writes to disk on the calling thread before it
 * returns.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences.
 */
public class DHSPUtils {

	private static final String NAME = "dh_sp";

	private final SharedPreferences preferences;

	private DHSPUtils(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static DHSPUtils getInstance(Context context) {
		return new DHSPUtils(context);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
