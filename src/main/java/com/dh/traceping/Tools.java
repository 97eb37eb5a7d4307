/*
 * Runs a route diagnosis toward one host and reports the result. A trace task finds the hops, and
 * a bus event on success starts a ping task that keeps measuring them. A timer, set when doTrace
 * is called, then builds the report and tears everything down. Hop results live in the shared
 * HopRegistry, which getMTRMessage reads and clearAll empties. The report joins app, user, device
 * and network details with the hop lines into one comma-separated string, Base64-encodes it and
 * sends it with an HTTP GET. The trace and ping tasks are static, so all instances share and stop
 * the same two.
 */
package com.dh.traceping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.log.server.util.Base64;
import com.dh.logsdk.log.Log;
import com.dh.traceping.config.Hop;
import com.dh.traceping.config.HopRegistry;
import com.dh.traceping.config.PingTask;
import com.dh.traceping.config.ProcessSignaler;
import com.dh.traceping.config.TraceTask;
import com.dh.traceping.config.TracerConfig;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.TraceFinishedEvent;
import com.squareup.otto.Subscribe;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    public InetAddress targetIp;
    private InetAddress localAddress;
    public String mobileNetworkSignal = "0";// 信号强度(dBm)
    public String host = "";// 目标地址
    /**
     * startTtl and packetTimeout go only into the trace config; packetSize goes into both configs,
     * and the ping config passes zeros where the trace passes startTtl and packetTimeout.
     */
    private int startTtl = 5;
    private int packetTimeout = 30;
    private int packetSize = 56;
    private float interval = 1.0F;  //ping中的interval
    /**
     * Static, so a second Tools instance overwrites these references, and stopAll on either
     * instance cancels whichever tasks were started last.
     */
    private static TraceTask traceTask;
    private static PingTask pinger;
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }


    private String appId;
    private String areaId;
    private String userId;
    private Activity activity = null;
    /**
     * Seconds before the report is sent; both constructors set 35, and setTraceTime may change it.
     */
    private int traceTimeSeconds;
    private boolean registered = true; // until onDestroy unregisters it from the bus

    /**
     * Registers this instance on the bus so traceFinished receives events; only onDestroy
     * unregisters it.
     */
    public Tools(Activity activity, String appid, String areaid, String uid, String host) {
        traceTimeSeconds = 35;

        this.activity = activity;
        // Looked up once here, so an address change after construction is not seen by later
        // traces.
        localAddress = getLocalIpAddress();
        appId = appid;
        areaId = areaid;
        userId = uid;
        this.host = host;
        BusProvider.getInstance().register(this);
    }

    /**
     * Blank ids make splicingUrl fill the app id, area and role from the cache instead.
     */
    public Tools(Activity activity, String host) {
        traceTimeSeconds = 35;

        this.activity = activity;
        localAddress = getLocalIpAddress();
        appId = "";
        areaId = "";
        userId = "";
        this.host = host;
        BusProvider.getInstance().register(this);
    }

    /**
     * Returns at once; the trace and the report both happen later, on worker threads or on the
     * handler's Looper.
     */
    public void doTrace() {
        // new Handler() binds to the calling thread's Looper, so doTrace must run on a Looper thread.
        final Handler handler = new Handler();
        // In China, tracing starts only after the user presses the confirm button. The dialog
        // cannot be dismissed any other way, and cancelling closes it, drops the report and ends
        // this Tools.
        if (DHAPPUtils.isChina(activity)) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    builder.setMessage("\t\t\t为了提高、优化游戏网络设置和游戏体验，我们将会采集您的个人信息（包括：IP、设备名称、操作系统、系统版本、网络类型、信号强度）。您在点同意后，将开始采集。我们保证将保护好您的个人信息，不会使用于其他途径，请放心使用。");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The click handler runs on the UI thread, and startTrace resolves the
                            // host name over the network, so the trace is moved to a new thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    startTrace();
                                }
                            }).start();
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Removing all callbacks with a null token also cancels the report
                            // runnable posted at the end of doTrace, which shares this handler.
                            handler.removeCallbacksAndMessages(null);
                            onDestroy();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startTrace();
                }
            }).start();
        }

        // The report timer starts at this call, not when the trace starts. The default of 35 s gives
        // a 35000 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // splicingUrl runs twice here, once for this log and once inside sendResult, so
                // the hop table is read twice and DHLogger receives two entries.
                Log.e(splicingUrl());
                sendResult(activity);
                // sendResult builds the data string before handing it to DHHttpUtils, so clearing
                // the hops here does not change what is sent.
                onDestroy();
            }

        }, traceTimeSeconds * 1000);
    }

    /**
     * Takes effect only if called before doTrace, since the delay is computed when the report is
     * posted; 60 gives 60000 ms and 0 sends the report at once.
     */
    public void setTraceTime(int time) {
        this.traceTimeSeconds = time;
    }

    /**
     * Can run twice, once from the cancel button and once from the timer; the registered flag
     * keeps the second call from unregistering again.
     */
    public void onDestroy() {
        stopAll();
        clearAll();
        if (registered) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
    }

    /**
     * Builds one line per hop in HopRegistry order: the hop text, an extra dash when that text is
     * shorter than 17 characters, a dash, and the stats line. For an 8-character hop text,
     * text--stats collapses to text-stats, and all spaces, including those inside the stats line,
     * are removed.
     */
    public String getMTRMessage() {
        Hop hop;
        StringBuilder sb = new StringBuilder("");
        SortedSet<Hop> hops = HopRegistry.getHops();
        for (Iterator<Hop> iter = hops.iterator(); iter.hasNext(); ) {
            hop = iter.next();
            sb.append(hop.toString());
            if (hop.toString().length() < 17) {
                sb.append("-");
            }
            sb.append("-");
            sb.append(hop.getStatsLine()).append("\n");
        }
        return sb.toString().replaceAll("--", "-").replaceAll(" ", "");
    }

    public void stopAll() {
        if (traceTask != null) {
            // Passing true lets AsyncTask interrupt the trace thread if it is running.
            traceTask.cancel(true);
            traceTask = null;
        }
        // The pinger is cancelled and cleared only when it has not finished; a finished task stays
        // referenced until the next startPinger replaces it.
        if (pinger != null && !pinger.isFinished()) {
            pinger.cancelTrace();
            pinger = null;
            ProcessSignaler.terminate();
        }
    }

    @SuppressLint("NewApi")
    private void startTrace() {
        // The new task is stored in the static field before the host lookup, so stopAll can reach
        // it even while the config is being built.
        traceTask = new TraceTask();
        try {
            // If the host cannot be resolved, the exception is only printed and targetIp keeps its
            // earlier value, null for a new instance, which then goes into the config.
            targetIp = InetAddress.getByName(host);
            Log.d(targetIp.getHostAddress());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // getLocalIpAddress returns null when no non-loopback address exists.
        Log.d(localAddress != null ? localAddress.getHostAddress() : "no local address");
        TracerConfig config = new TracerConfig(targetIp, localAddress, 0.0F, 3, startTtl, packetTimeout, packetSize, false, "", "");
        // From HONEYCOMB on, plain execute runs tasks one at a time on a serial executor; the
        // thread pool lets the trace run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            traceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
        } else {
            traceTask.execute(config);
        }
    }

    @SuppressLint("NewApi")
    private void startPinger() {
        Log.d("startPinger");
        pinger = new PingTask();
        pinger.setPaused(false);
        TracerConfig config = new TracerConfig(targetIp, localAddress, interval, 0, 0, 0, packetSize, true, "", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pinger.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
        } else {
            pinger.execute(config);
        }
    }

    /**
     * HopRegistry is shared by every instance, so this also resets and drops hops gathered by
     * another Tools.
     */
    public void clearAll() {
        Hop hop;
        SortedSet<Hop> hops = HopRegistry.getHops();
        // reset the statistics of every hop before dropping them
        for (Iterator<Hop> iter = hops.iterator(); iter.hasNext(); ) {
            hop = iter.next();
            hop.setTime(0.0);
            hop.setAvgTime(0.0);
            hop.setLoss(100.0);
            hop.setMaxTime(0.0);
            hop.setMinTime(200000.0);
            hop.setSent(0);
            hop.setReceived(0);
            hop.setStdDev(0.0);
            hop.setVariance(0.0);
            hop.setJitter(0.0);
            hop.setMaxJitter(0.0);
        }
        hops.clear();
    }

    /**
     * Returns the first non-loopback address, in the order the interfaces and their addresses are
     * listed, which may be IPv6 or link-local. Returns null when none exists or when listing
     * fails.
     */
    public InetAddress getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        Log.i("local address: " + inetAddress.getHostAddress());
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            new DHException(ex).log();
            return null;
        }
        return null;
    }

    /**
     * Invoked by the Otto bus for each posted TraceFinishedEvent; a failed trace is only logged,
     * and no ping task starts.
     */
    @Subscribe
    public void traceFinished(final TraceFinishedEvent event) {
        Log.e("TraceFinishedEvent: " + event.getError());
        if (event.isSuccessful()) {
            startPinger();
        }
    }

    // 获得网络连接类型
    public String getNetworkType(Context context) {
        // Returns WIFI, a generation label for known mobile types, the raw subtype name for other
        // mobile types, or UnKnown when there is no active network or it is neither Wi-Fi nor
        // mobile.
        String strNetworkType = "UnKnown";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = "WIFI";
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String subtypeName = networkInfo.getSubtypeName();
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The generation comes from TelephonyManager's network type, and the NetworkInfo
            // subtype name is used only in the default branch; for example, LTE gives 4G.
            int networkType = mTelephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    strNetworkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    strNetworkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = "4G";
                    break;
                case 19:
                    strNetworkType = "5G";
                    break;
                default:
                    // 中国移动 联通 电信 三种3G制式
                    if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                        strNetworkType = "3G";
                    } else {
                        strNetworkType = subtypeName;
                    }
                    break;
            }
        }
        return strNetworkType;
    }

    /**
     * Only ABSENT and UNKNOWN count as no card; every other state, such as READY or PIN_REQUIRED,
     * counts as present.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Registers a listener and returns at once; mobileNetworkSignal stays 0 until the first
     * callback arrives, so the caller must invoke this early enough for a reading to reach the
     * report.
     */
    public void getMobileNetworkSignal(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(new PhoneStateListener() {
                                         @Override
                                         public void onSignalStrengthsChanged(
                                                 SignalStrength signalStrength) {
                                             super.onSignalStrengthsChanged(signalStrength);
                                             int asu = signalStrength.getGsmSignalStrength();
                                             // Converts ASU to dBm: an asu of 20 gives -113 + 40 =
                                             // -73. An asu of 57 or more gives a positive value,
                                             // which is ignored so the previous reading stays.
                                             int lastSignal = -113 + 2 * asu;// 信号强度
                                             if (lastSignal < 0) {
                                                 mobileNetworkSignal = lastSignal + "";
                                             }
                                             Log.d("Current mobileNetworkSignal：" + lastSignal + " dBm");
                                         }
                                     }

                    , PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    /**
     * Returns the Base64 text of twelve comma-joined fields: app id, area, user, package, model,
     * OS, OS release, network type, signal, host, resolved IP and hop lines. It also logs the
     * plain text.
     */
    public String splicingUrl() {
        String[] arr = new String[12];
        //初始化
        String infoAreaId = "";
        String infoRoleId = "";
        try {
            // Cached game user info supplies area and role only as fallbacks; if the cached text
            // is not valid JSON, the exception is printed and both fallbacks stay empty.
            JSONObject obj = new JSONObject(CacheManager.getString("gameUserInfo"));
            infoAreaId = obj.optString("areaId");
            infoRoleId = obj.optString("roleId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The app id falls back to the cache only when the instance value is empty, while area
            // and user prefer the instance values. If any step throws, the remaining slots stay
            // null and are appended as the text null.
            arr[0] = (TextUtils.isEmpty(appId)) ? CacheManager.getString("appid") : appId; //gid  appid
            arr[1] = (!TextUtils.isEmpty(areaId)) ? areaId : infoAreaId; //zid
            arr[2] = (!TextUtils.isEmpty(userId)) ? userId : infoRoleId; //uid
            arr[3] = activity.getPackageName();                         //package name
            arr[4] = DHAndroidUtils.tool(activity, "model");            //设备型号
            arr[5] = "android";                                         //操作系统
            arr[6] = DHAndroidUtils.tool(activity, "release");        //操作系统版本
            arr[7] = getNetworkType(activity);                          //网络类型
            arr[8] = mobileNetworkSignal;                               //信号强度(dBm)
            arr[9] = host;                                              //目标地址
            arr[10] = targetIp != null ? targetIp.getHostAddress() : "";
            arr[11] = getMTRMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder("");
        for (String string : arr) {
            sb.append(string).append(",");
        }
        // substring drops the comma added after the last field; with twelve appended fields the
        // string is never empty, so length minus one stays in range.
        DHLogger.e("000000::SDK_CLIENT_MTR", "401", DHLogJson.Json().log(sb.toString().substring(0, sb.length() - 1)).toJson());
        // getBytes uses the platform default charset, so any non-ASCII text is encoded in that
        // charset before Base64.
        return Base64.encode(sb.toString().substring(0, sb.length() - 1).getBytes());
    }

    /**
     * Sends the report as GET query parameters with a fixed appid and the Base64 data; the
     * response is only logged, and a failure goes to the base callback.
     */
    private void sendResult(Context ctx) {
        String url = "http://stats.example/clientnetwork";
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("appid", "mtr");
        params.put("data", splicingUrl());
        DHHttpUtils.get(ctx, url, params, new DHHttpCallBack() {

            @Override
            public void onSuccess(Object result) {
                // The cast assumes DHHttpUtils delivers the response as a String; any other type
                // throws a ClassCastException here.
                printResult((String) result);
            }

            public void printResult(String message) {
                super.onSuccess(message);
                Log.d(message);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

        });
    }
}
