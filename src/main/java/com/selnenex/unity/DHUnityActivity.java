/*
 * A Unity player activity that forwards each lifecycle and system callback it overrides to a
 * matching static hook on DHUnityHelper. Every override calls the superclass first, so the Unity
 * player has handled the event before the helper sees it.
 */
package com.selnenex.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class DHUnityActivity extends UnityPlayerActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DHUnityHelper.onCreate(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    DHUnityHelper.onStart(this);
  }

  @Override
  public void onResume()  {
    super.onResume();
    DHUnityHelper.onResume(this);
  }

  @Override
  public void onPause()  {
    super.onPause();
    DHUnityHelper.onPause(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    DHUnityHelper.onStop(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DHUnityHelper.onDestroy(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    DHUnityHelper.onActivityResult(this, requestCode, resultCode, intent);
  }

  @Override
  public void onNewIntent(Intent intent) {
    // The new intent goes to the helper after super has handled it.
    super.onNewIntent(intent);
    DHUnityHelper.onNewIntent(this, intent);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // This is the one hook that gets no activity reference, only the new configuration.
    DHUnityHelper.onConfigurationChanged(newConfig);
  }

  @Override
  public void onBackPressed() {
    // The helper runs after the default back handling, not instead of it, so it cannot cancel that
    // action from here.
    super.onBackPressed();
    DHUnityHelper.onBackPressed(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Permission names and grant results arrive as parallel arrays and are forwarded as-is.
      DHUnityHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }
}
