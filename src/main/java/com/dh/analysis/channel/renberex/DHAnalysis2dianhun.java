/*
 * Analytics channel that sets up an event logger with device and channel identifiers and forwards
 * game events to it. A single eager instance is used. init performs the one-time setup and then
 * reports code 0 to a non-null callback. trackEvent turns each event map into JSON and logs it
 * under tag 101. Device values that fail to load are sent as empty strings.
 */
package com.dh.analysis.channel.renberex;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.dh.analysis.AbstractAnalysisChannel;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.DHLogInit;
import com.dh.log.DHLogger;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自有数据平台数据接入
 **/
public class DHAnalysis2dianhun extends AbstractAnalysisChannel {
    private static final String VERSION = "1.34";
    private static DHAnalysis2dianhun sharedInstance = new DHAnalysis2dianhun();

    private DHAnalysis2dianhun() {

    }

    public static DHAnalysis2dianhun getInstance() {
        return sharedInstance;
    }

    @Override
    public String sdkVersion() {
        return VERSION;
    }

    /**
     * Static, so setup happens once per process however often init is called; it is set before the
     * work, so a later call does not retry after a failure.
     */
    private static volatile boolean initialized = false;

    /**
     * 统计sdk初始化
     */
    private void initTracking(Activity activity) {
        Log.d("init:" + CacheManager.getString("track") + "_" + initialized);
        if (!initialized) {
            initialized = true;
            String deviceId = "";
            String imei = "";
            String dir = "";
            // One try covers all three lookups in this order, so if the device hash fails, the
            // directory and IMEI stay empty as well.
            try {
                deviceId = DHDeviceUtils.getDeviceMD5(activity);
                dir = getCacheDirectory(activity);
                imei = DHDeviceUtils.GetPhoneIEMI(activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String mac = "";
            // Outside China the Wi-Fi MAC is always read; inside China only when the cached
            // user_perm_confirm value is "true", otherwise it is sent empty.
            if (!DHAPPUtils.isChina(activity)) {
                mac = DHDeviceUtils.getWifiMac(activity, 10);
            } else if ("true".equals(CacheManager.getString("user_perm_confirm"))) {
                mac = DHDeviceUtils.getWifiMac(activity, 10);
            }
            DHLogInit.builder()
                    .context(activity)
                    .tag("101")
                    .baseInfo(DHGameBaseInfo.class)
                    .register(new DHGameHandler())
                    .url(DHUrl.queryUrl(activity, "trackUrl", null))
                    .put("dev_uuid", deviceId)
                    .put("dev_id", CacheManager.getString("dev_id"))
                    .put("dev_imei", imei)
                    .put("sdk_ver", String.valueOf(1.757F))
                    .put("ad_channel", CacheManager.getString("dh_mainchannel"))
                    .put("ad_subchannel", CacheManager.getString("dh_secochannel"))
                    .put("gps_adid", CacheManager.getString("gps_adid"))
                    .put("dev_oaid", CacheManager.getString("dev_oaid"))
                    .put("dev_mac", mac)
                    .config(CacheManager.getString("track"))
                    .fileDirectory(dir)
                    .build();
            // Launch counter: the first launch reads the default 1 and logs start_type 1, then 2
            // is stored, so later launches log 2; any other stored value is written back
            // unchanged.
            int start_type = DHSPUtils.getInstance(activity).getInt("start_type", 1);
            JSONObject json = new JSONObject();
            try {
                json.put("start_type", String.valueOf(start_type));
                DHLogger.log("appstart", "101", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (start_type == 1) {
                start_type += 1;
            }
            DHSPUtils.getInstance(activity).setInt("start_type", start_type);
        }
    }

    /**
     * 初始化
     */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        // Runs before the callback, so the callback sees setup already attempted; repeat calls
        // skip the setup but still report code 0.
        initTracking(activity);
        if (callback != null) {
            callback.onDHSDKResult(0, 0, "operation ok");
        }
    }

    /**
     * 事件收集
     */
    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
        // An empty name or a null map drops the event with only a warning.
        if (!TextUtils.isEmpty(eventName) && eventValue != null) {
            JSONObject json = new JSONObject(eventValue);
            Log.d("examplecorp  trackEvent " + json.toString());
            DHLogger.log(eventName, "101", json.toString());
        } else {
            Log.w("eventName or eventValue is null");
        }
    }

    /**
     * Picks the first non-null of external cache, internal cache and files directory, then the
     * external storage root; returns an empty string if all are null.
     */
    private String getCacheDirectory(Activity activity) {
        String filePath = "";
        if (activity.getExternalCacheDir() != null) {
            filePath = activity.getExternalCacheDir().toString();
        } else if (activity.getCacheDir() != null) {
            filePath = activity.getCacheDir().toString();
        } else if (activity.getFilesDir() != null) {
            filePath = activity.getFilesDir().toString();
        } else {
            if (Environment.getExternalStorageDirectory() != null) {
                filePath = Environment.getExternalStorageDirectory().toString();
            }
        }

        return filePath;
    }
}
