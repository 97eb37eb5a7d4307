/*
 * Checks the game activity against the local SdkServer and the log. At start it drops the title,
 * shows the engine's player view, sets the crash reporter's app ID and sends six tracking steps.
 * While it runs, screenshots written under a Screenshots folder are passed to the game as
 * messages, but photos elsewhere and files written after destroy are not. pushLogToServer prints
 * at most 300 error lines and posts them to the crash service. Two static helpers read the
 * operator name and ask for a media scan. Messages to the game are read back from the log under
 * the Unity tag.
 */
package com.renberex.bbq2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdkserver.Received;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Before
    public void startServer() throws Exception {
        SdkServer.start();
    }

    @Test
    public void startTracksEachStepAndListensForScreenshots() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // The crash reporter's app ID must be the value the activity sets at start.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        // Each step key must appear in some track record, and record waits for each in turn.
        for (String step : new String[] {"110000::", "211000::", "311100::", "311102::", "310005::", "211001::"}) {
            Received.record("\"key\":\"" + step);
        }
        // A file written after start under Pictures/Screenshots must reach the Main object's
        // AndroidScreenshotCallBack with its path.
        File shot = image(Environment.DIRECTORY_PICTURES + "/Screenshots/shot1.png");
        Received.until(() -> unityMessages().contains("UnitySendMessage Main.AndroidScreenshotCallBack(" + shot.getPath() + ")"));
    }

    @Test
    public void onlyScreenshotsWhileListeningReachTheGame() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The camera photo is written before the screenshot, so once the screenshot's message has
        // arrived, the photo has had its chance to be passed on.
        File photo = image(Environment.DIRECTORY_DCIM + "/Camera/photo.png");
        File shot = image(Environment.DIRECTORY_DCIM + "/Screenshots/shot2.png");
        Received.until(() -> unityMessages().contains(shot.getPath()));
        // After destroy, a screenshot written 1.5 s before the check must still not reach the
        // game.
        controller.pause().stop().destroy();
        File late = image(Environment.DIRECTORY_DCIM + "/Screenshots/shot3.png");
        Thread.sleep(1500);
        String messages = unityMessages();
        assertFalse(messages.contains(photo.getPath()));
        assertFalse(messages.contains(late.getPath()));
    }

    @Test
    public void pushLogToServerPostsAtMost300ErrorLinesToTheCrashService() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Log.i("GameInfo", "not an error");
        // 310 error lines exceed the cap, so exactly 300 must be printed, and the info line is not
        // among them.
        for (int i = 0; i < 310; i++) {
            Log.e("GameError", "boom " + i);
        }
        // System.out is swapped for a buffer to capture the printed lines, and restored in finally
        // even if the call throws.
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            UnityPlayerActivity.pushLogToServer();
        } finally {
            System.setOut(original);
        }
        List<String> lines = Arrays.stream(printed.toString().split("\n"))
                .filter(l -> l.matches("^[A-Z]/.*\\(\\s*\\d+\\): .*")).collect(Collectors.toList());
        assertEquals(300, lines.size());
        // Only error and fatal lines are printed.
        assertTrue(lines.stream().allMatch(l -> l.startsWith("E/") || l.startsWith("F/")));
        // The post to the crash service is confirmed by the crash reporter's own log line with
        // this prefix.
        Received.until(() -> ShadowLog.getLogsForTag("CrashReport").stream().anyMatch(l -> l.msg.startsWith("用户的LOG主动上报")));
    }

    @Test
    public void operatorNameAndMediaScan() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        // The operator name is read from the application context's telephony service.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Test Mobile");
        assertEquals("Test Mobile", UnityPlayerActivity.getNetWorkOperatorName());

        // The last broadcast sent must be a media-scanner request for the file's URI.
        UnityPlayerActivity.RefreshPicture("/sdcard/Pictures/a.png");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/Pictures/a.png")), scan.getData());
    }

    /**
     * Creates parent folders first, then writes a four-byte file that begins with the PNG
     * signature.
     */
    private static File image(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        return file;
    }

    /**
     * Joins every message logged under the Unity tag, which is where UnitySendMessage writes.
     */
    private static String unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }
}
