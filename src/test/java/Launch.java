import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * The start that the README gives: the SDK server stand-in, then the application and an activity
 * under Robolectric (the launcher, or -Dlaunch.activity=NAME) for -Dlaunch.seconds (10), then the
 * app's log. Not a test: surefire runs it only when named, as -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        SdkServer.start();
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity");
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup();
        for (int i = 0; i < 10 * Integer.getInteger("launch.seconds", 10); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println(new String(Files.readAllBytes(Paths.get(System.getProperty("robolectric.logging"))),
                StandardCharsets.UTF_8));
    }
}
