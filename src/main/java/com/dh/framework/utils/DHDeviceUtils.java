package com.dh.framework.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DHDeviceUtils {

	/**
	 * The MD5 of the device's ANDROID_ID, in hex.
	 */
	public static String getDeviceMD5(Context context) throws NoSuchAlgorithmException {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
		return String.format("%032x", new BigInteger(1, digest));
	}

	public static String GetPhoneIEMI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * The Wi-Fi MAC address, or "" without a connection. The int is taken as the callers pass it.
	 */
	public static String getWifiMac(Context context, int flag) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}
}
