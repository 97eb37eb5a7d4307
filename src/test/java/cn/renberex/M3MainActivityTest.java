/*
 * Robolectric tests of M3MainActivity. Each test first builds a fresh activity through create,
 * start and resume. The tests cover startup, which publishes the activity to CoolPlugin, requests
 * storage and phone-state permissions with code 112, and logs the channel name. They check that a
 * refusal with a rationale shows a toast and a dialog that asks again for just that permission,
 * while a refusal without one leads to this app's details settings. They also check the
 * audio-permission request with code 111 and the memory figure.
 */
package cn.renberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;

import cn.renberex.cool.CoolPlugin;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class M3MainActivityTest {
    private M3MainActivity activity;

    @Before
    public void start() {
        // Because setup reaches resume, the startup permission request and log line already exist
        // when each test begins.
        activity = Robolectric.buildActivity(M3MainActivity.class).setup().get();
    }

    @Test
    public void startPublishesItselfAndAsksForStorageAndPhoneState() {
        assertSame(activity, CoolPlugin.MainActivity);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void startLogsTheChannelNameFromTheSettings() {
        // The channel name is read from the settings, and the log line ends with the name
        // "renberex".
        assertTrue(ShadowLog.getLogsForTag("CoolPlugin").stream()
                .anyMatch(l -> l.msg.endsWith("dh channel name: renberex")));
    }

    @Test
    public void refusalWithRationaleAsksAgainForThatPermission() {
        // A rationale of true marks a refusal the user may still reverse, so the dialog's button
        // should ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        refuse(112, Manifest.permission.READ_PHONE_STATE);
        assertEquals(1, ShadowToast.shownToastCount());
        clickButtonOfLatestDialog();
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, again.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(again.requestedPermissions));
    }

    @Test
    public void refusalForeverLeadsToThisAppsSettings() {
        // No rationale is set for WRITE_EXTERNAL_STORAGE, so shouldShowRequestPermissionRationale
        // gives false. The activity then takes the refusal as permanent and offers its settings
        // page instead.
        refuse(112, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, ShadowToast.shownToastCount());
        clickButtonOfLatestDialog();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "com.renberex.bbq2", null), settings.getData());
    }

    @Test
    public void resultWithAnotherCodeIsIgnored() {
        // A result under code 111, the audio request, does not enter the refusal handling, so no
        // toast and no dialog appear.
        refuse(111, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void hasAudioPermissionAsksOnTheUiThreadWhenMissing() {
        // The first call returns false at once and posts the request to the UI thread; idle() then
        // runs it.
        assertFalse(CoolPlugin.HasAudioPermission());
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));

        // After the grant, the same check gives true without any new request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(CoolPlugin.HasAudioPermission());
    }

    /** Feeds the process's memory figures, which Robolectric's own ActivityManager leaves at 0. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // The fields are in kilobytes: 102400 + 51200 + 51200 = 204800 KB, and 204800 / 1024 =
            // 200 MB, the value GetMemory must return.
            info.dalvikPrivateDirty = 102400;
            info.nativePrivateDirty = 51200;
            info.otherPrivateDirty = 51200;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    @Config(shadows = ShadowMemoryActivityManager.class)
    public void getMemoryGivesPrivateDirtyMegabytes() {
        assertEquals(200.0f, CoolPlugin.GetMemory(activity), 0.001f);
    }

    private void refuse(int requestCode, String permission) {
        // Delivers the system's result for one permission, refused.
        activity.onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {PackageManager.PERMISSION_DENIED});
    }

    private static void clickButtonOfLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, such as a new permission request or starting the
        // settings activity, before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
