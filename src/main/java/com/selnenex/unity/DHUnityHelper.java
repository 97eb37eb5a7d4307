/*
 * Static entry points that forward an activity's lifecycle to the SDK. onCreate first runs the
 * SDK's one-time setup, which loads the cached settings and runs their observers. It then starts
 * the DHAnalysis2dianhun channel with a callback that only logs the result. query reads the cached
 * settings.
 */
package com.selnenex.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.DHSDKHelper;
import com.dh.analysis.channel.renberex.DHAnalysis2dianhun;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;

/**
 * The SDK's side of DHUnityActivity's lifecycle.
 */
public class DHUnityHelper {

  /**
   * The cached value of a setting, "" when it has none.
   */
  public static String query(String key) {
    // Before onCreate has loaded the settings, this gives "" for any key that other code has not
    // put.
    return CacheManager.getString(key);
  }

  public static void onCreate(Activity activity) {
    // Runs first so that the settings and observers are in place before the analysis channel
    // starts. Later calls skip the setup, because CacheManager.init works once per process.
    DHSDKHelper.doOnCreate(activity);
    DHAnalysis2dianhun.getInstance().init(activity, new IDHSDKCallback() {
      @Override
      public void onDHSDKResult(int requestCode, int resultCode, String data) {
        // The result code and data are only logged.
        Log.d("analysis init: " + resultCode + " " + data);
      }
    });
  }

  public static void onStart(Activity activity) {
  }

  public static void onResume(Activity activity) {
  }

  public static void onPause(Activity activity) {
  }

  public static void onStop(Activity activity) {
  }

  public static void onDestroy(Activity activity) {
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
  }

  public static void onNewIntent(Activity activity, Intent intent) {
  }

  public static void onConfigurationChanged(Configuration newConfig) {
  }

  public static void onBackPressed(Activity activity) {
  }

  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
  }
}
