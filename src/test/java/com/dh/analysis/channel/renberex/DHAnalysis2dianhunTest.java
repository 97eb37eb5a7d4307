/*
 * Checks the channel analytics path against the local SdkServer. Launching the main activity sends
 * an app-start record and stores start_type as 2. A named event with values reaches the server's
 * track records. An empty name or null values is logged as an error and never sent.
 */
package com.dh.analysis.channel.renberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dh.framework.utils.DHSPUtils;

import cn.renberex.M3MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkserver.Received;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class DHAnalysis2dianhunTest {

    @Test
    public void firstStartIsCountedThenEventsAreSentAndEmptyOnesDropped() throws Exception {
        SdkServer.start();
        M3MainActivity activity = Robolectric.buildActivity(M3MainActivity.class).setup().get();
        // In the record's JSON, start_type sits inside a nested escaped string, so this part
        // carries backslash-escaped quotes.
        Received.record("\"key\":\"appstart\"", "start_type\\\":\\\"1");
        assertEquals(2, DHSPUtils.getInstance(activity).getInt("start_type", 1));

        Map<String, Object> values = new HashMap<>();
        values.put("level", 7);
        DHAnalysis2dianhun.getInstance().trackEvent(activity, "level_up", values);
        Received.record("\"key\":\"level_up\"", "level\\\":7");

        DHAnalysis2dianhun.getInstance().trackEvent(activity, "", values);
        DHAnalysis2dianhun.getInstance().trackEvent(activity, "dropped", null);
        // The empty name and the null map each log this message once, so the count is 2.
        assertEquals(2, ShadowLog.getLogsForTag("DHSDK").stream()
                .filter(l -> l.msg.equals("eventName or eventValue is null")).count());
        // Gives any send that was started time to arrive before checking that none did.
        Thread.sleep(500);
        assertNull(Received.find("\"key\":\"dropped\""));
    }
}
