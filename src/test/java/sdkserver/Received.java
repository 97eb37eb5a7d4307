package sdkserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Test helper: runs the main looper while the app's background work goes on, until a condition
 * holds or ten seconds pass.
 */
public class Received {

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("not met in 10 s; the server received " + SdkServer.RECEIVED);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Waits for a record of the server stand-in that holds each of the parts, and returns it. */
    public static String record(String... parts) throws Exception {
        until(() -> find(parts) != null);
        return find(parts);
    }

    public static String find(String... parts) {
        return SdkServer.RECEIVED.stream()
                .filter(r -> Arrays.stream(parts).allMatch(r::contains)).findFirst().orElse(null);
    }
}
