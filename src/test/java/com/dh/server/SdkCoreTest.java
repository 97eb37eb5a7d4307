/*
 * Checks the SDK core against the local SdkServer. Start-up fills the cache from the config and
 * dynamic config endpoints, and a failing config URL hands the request to the next URL in its
 * list. The URL table builds full URLs from host plus path and fills in query parameters. Each
 * test starts from an SDK created on a fresh activity, and waits until the first start's fetches
 * of the device ids have finished.
 */
package com.dh.server;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dh.DHSDKHelper;
import com.dh.framework.manager.CacheManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.Received;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DHSDKHelper.doOnCreate(activity);
        // the fetches of the first start in this process end before a test ends
        Received.until(() -> !CacheManager.getString("dev_id").isEmpty() && !CacheManager.getString("dev_oaid").isEmpty());
    }

    @Test
    public void startFetchesConfigAndDynamicConfigIntoTheCache() {
        assertEquals("renberex", CacheManager.getString("dh_channelName"));
        assertEquals("stub-device-10001", CacheManager.getString("dev_id"));
        assertEquals("stub-oaid", CacheManager.getString("dev_oaid"));
    }

    @Test
    public void failedConfigUrlHandsOnToTheNext() throws Exception {
        // Empties gps_adid so that the wait below can pass only once the second URL's answer is
        // stored.
        CacheManager.put("gps_adid", "");
        // The server answers 404 for an unknown appId, so the URL at index 0 fails and the
        // dynamicConfig URL is tried next.
        DHServer.tryRequestConfig(activity, new String[] {
                "http://localhost:" + SdkServer.PORT + "/config?appId=unknown",
                "http://localhost:" + SdkServer.PORT + "/dynamicConfig"}, 0);
        Received.until(() -> CacheManager.getString("gps_adid").equals("stub-adid"));
    }

    @Test
    public void urlTableGivesHostPlusPathWithParamsFilledIn() throws Exception {
        // Emptied first, so URLs are read from the settings and not from an earlier test's cache.
        DHUrl.clearUrlCahche();
        // An unknown key yields an empty string. This is checked again at the end, once the table
        // is loaded.
        assertEquals("", DHUrl.queryUrl(activity, "noSuchKey", null));
        JSONObject params = new JSONObject().put("appId", "10001").put("packageName", "com.renberex.bbq2");
        // The expected URL appends the parameters after a ? in the order they were put into the
        // JSONObject, joined by &.
        assertEquals("http://localhost:18631/config?appId=10001&packageName=com.renberex.bbq2",
                DHUrl.queryUrl(activity, "config", params));
        assertEquals("http://localhost:18631/pay/neworder", DHUrl.getOrderUrl(activity));
        assertEquals("http://localhost:18631/usercenter/index.html", DHUrl.userCenterUrl(activity));
        assertEquals("", DHUrl.queryUrl(activity, "noSuchKey", null));
    }

    @Test
    public void debugSettingPicksTheDebugHost() {
        CacheManager.put("dh_eng", "true");
        DHUrl.clearUrlCahche();
        try {
            assertEquals("http://127.0.0.1:18631/login/check", DHUrl.loginCheckUrl(activity));
        } finally {
            CacheManager.put("dh_eng", "false");
            DHUrl.clearUrlCahche();
        }
    }
}
