/*
 * Robolectric check of app startup. It checks that the application object is M3Application and
 * that the crash reporter holds the expected app id. It then checks that the package's launcher
 * intent opens UnityPlayerActivity and brings it to the resumed state.
 */
package cn.renberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityResumesUnderM3Application() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof M3Application);
        // The id is read back from the crash reporter, so this holds only if application startup
        // initialized it with that id.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renberex.bbq2");
        // setup() drives create, start and resume, which the isResumed check relies on.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals("com.renberex.bbq2.UnityPlayerActivity", activity.getClass().getName());
        assertTrue(activity.isResumed());
    }
}
