/*
 * Checks that LogcatUtil reads back lines written to the log, filtered by tag and level. It also
 * checks how a requested line count is bounded. A negative count is taken as 100 and counts above
 * 999 as 999, while a count of 0 yields an empty string.
 */
package com.galtenor.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogcatUtilTest {

    @Test
    public void filterAndLevelReachLogcat() {
        Log.d("MyTag", "quiet detail");
        Log.w("MyTag", "loud warning");
        Log.i("OtherTag", "other info");

        // With MyTag at Warn, MyTag's debug line is left out but OtherTag's info line still comes
        // back. The level limit applies only to lines of the given tag.
        String tagged = LogcatUtil.GetLog("MyTag", LogcatUtil.LogType.Warn, 999);
        assertTrue(tagged.contains("W/MyTag("));
        assertTrue(tagged.contains("loud warning"));
        assertFalse(tagged.contains("quiet detail"));
        assertTrue(tagged.contains("other info"));

        // The error log with no tag holds neither the warning nor the info line.
        String errors = LogcatUtil.GetErrorLog("", 999);
        assertFalse(errors.contains("loud warning"));
        assertFalse(errors.contains("other info"));
    }

    @Test
    public void lineCountIsKeptToItsBounds() {
        for (int i = 0; i < 1100; i++) {
            Log.e("Flood", "line " + i);
        }
        assertEquals(100, lines(LogcatUtil.GetErrorLog("", -5)));
        assertEquals(999, lines(LogcatUtil.GetErrorLog("", 5000)));
        assertEquals(7, lines(LogcatUtil.GetErrorLog("", 7)));
        assertEquals("", LogcatUtil.GetErrorLog("", 0));
    }

    private static int lines(String log) {
        // Subtracts the one line of output that is not a log entry.
        return log.split("\n").length - 1;
    }
}
