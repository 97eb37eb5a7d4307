/*
 * Hosts the game activity. On creation it starts the crash reporter, records launch and init
 * milestones through CustomTrack, and asks LebianSdk for an update check whose result code is
 * mapped to tracking events. It then listens for screenshots and forwards each image path to the
 * Unity "Main" object, and it stops that listener on destroy. The static helpers for the operator
 * name, log upload and media scanning go through STATIC_CONTEXT, which is set only once onCreate
 * has run. Most other lifecycle overrides just delegate to the superclass.
 */
package com.renberex.bbq2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.dh.DHSDKHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.selnenex.unity.DHUnityActivity;
import com.galtenor.assetsonly.IQueryUpdateCallback;
import com.galtenor.assetsonly.LebianSdk;
import com.galtenor.open.LogcatUtil;
import com.tencent.bugly.agent.GameAgent;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityPlayerActivity extends DHUnityActivity {
    private ScreenShotListenManager screenShotListenManager;

    /**
     * Static reference to the most recently created activity, used by the static helpers. It is
     * null until onCreate runs.
     */
    private static Context STATIC_CONTEXT;

    /**
     * Prevents the screenshot listener from being registered twice and from being stopped when it
     * was never started.
     */
    private boolean isHasScreenShotListener = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK helper, the crash reporter and requestWindowFeature all run before
        // super.onCreate, because the platform requires window features to be requested before any
        // content is added.
        DHSDKHelper.doOnCreate(this);
        String appId = "YOUR_BUGLY_APP_ID";
        Log.i("Unity","1111111111 init bugly start");
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(UnityPlayerActivity.this);
        strategy.setAppPackageName(getPackageName());
        CrashReport.initCrashReport(getApplicationContext(), appId, false,strategy);
        Log.i("Unity","1111111111 init bugly end");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // From here on the static helpers have a context to use.
        STATIC_CONTEXT = this;
        CustomTrack("110000::GAME_CLIENT_LAUNCH");
        CustomTrack("211000::GAME_CLIENT_INIT_START");
        Log.i("Unity", "Unity Game onCreate End");
        CustomTrack("311100::GAME_CLIENT_UPDATE_START_DOWN_LIST");
        // Result codes map as follows: 0 and unlisted codes report nothing; -1 reports the list
        // error plus a request-data failure; -2, -3 and 1 report only the list error; 2 and 3
        // report the list end plus request data; 4 also reports a whole-package update.
        LebianSdk.queryUpdate(getApplicationContext(), new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                // 根据不同result，上报不同的打点
                switch (result) {
                    case 0:
                        break;
                    case -1:
                        CustomTrack("311102::GAME_CLIENT_UPDATE_ERR_DOWN_LIST");
                        CustomTrack("310005::GAME_CLIENT_UPDATE_GETREQUEST_DATA_FAILED");
                        break;
                    case -2:
                        CustomTrack("311102::GAME_CLIENT_UPDATE_ERR_DOWN_LIST");
                        break;
                    case -3:
                        CustomTrack("311102::GAME_CLIENT_UPDATE_ERR_DOWN_LIST");
                        break;
                    case 1:
                        CustomTrack("311102::GAME_CLIENT_UPDATE_ERR_DOWN_LIST");
                        break;
                    case 2:
                        CustomTrack("311101::GAME_CLIENT_UPDATE_END_DOWN_LIST");
                        CustomTrack("310004::GAME_CLIENT_UPDATE_GETREQUEST_DATA");
                        break;
                    case 3:
                        CustomTrack("311101::GAME_CLIENT_UPDATE_END_DOWN_LIST");
                        CustomTrack("310004::GAME_CLIENT_UPDATE_GETREQUEST_DATA");
                        break;
                    case 4:
                        CustomTrack("311101::GAME_CLIENT_UPDATE_END_DOWN_LIST");
                        CustomTrack("310003::GAME_CLIENT_UPDATE_WHOLE_PACKAGE");
                        CustomTrack("310004::GAME_CLIENT_UPDATE_GETREQUEST_DATA");
                        break;
                    default:
                        break;
                }
            }
        }, null);
        // Logged as soon as queryUpdate returns. The update result events are sent from the
        // callback instead.
        CustomTrack("211001::GAME_CLIENT_INIT_END");

        //S 启动添加截屏回调
        screenShotListenManager = ScreenShotListenManager.newInstance(getBaseContext());
        startScreenShotListen();
        //E 启动添加截屏回调

    }

    /**
     * Registers a callback that passes each screenshot path to AndroidScreenshotCallBack on the
     * Unity "Main" object, then starts listening. Does nothing if a listener is already active or
     * if the manager could not be created.
     */
    private void startScreenShotListen(){
        Log.d("截图测试","开始"+(screenShotListenManager==null));
        if(!isHasScreenShotListener) {
            if(screenShotListenManager!=null) {
                Log.d("截图测试","设置监听");
                screenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                    @Override
                    public void onShot(String imagePath) {
                        Log.d("截图测试","获得截图路径："+imagePath);

                        UnityPlayer.UnitySendMessage("Main", "AndroidScreenshotCallBack", imagePath);
                    }
                });
                screenShotListenManager.startListen();
                isHasScreenShotListener = true;
            }
        }
    }

    /**
     * Stops only a listener this activity started, and clears the flag so that
     * startScreenShotListen can register again.
     */
    private void stopScreenShotListen(){
        if(isHasScreenShotListener && screenShotListenManager!=null){
            screenShotListenManager.stopListen();
            isHasScreenShotListener = false;
        }
    }

    @Override
    public void onDestroy() {
        // Stopped before super.onDestroy so that no further screenshot paths reach Unity from an
        // activity that is being destroyed.
        stopScreenShotListen();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
 
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Writes the key to the platform log and sends it to DHLogger with the fixed code "401",
     * reusing the same key as the log field of the JSON payload. Keys have the form
     * "number::NAME", for example "110000::GAME_CLIENT_LAUNCH".
     */
    public void CustomTrack(String trackKey)
    {
        Log.i("DHSDK_In_LB","-=================-- CustomTrack " + trackKey);
        DHLogger.d(trackKey, "401", DHLogJson.Json().log(trackKey).toJson());
    }

    /**
     * Returns an empty string when no telephony service is available or when the lookup throws.
     * Needs onCreate to have run, otherwise STATIC_CONTEXT is null.
     */
    public static String getNetWorkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) STATIC_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = "";
        if (telephonyManager != null) {
            try {
                operatorName = telephonyManager.getNetworkOperatorName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return operatorName;
    }

    /**
     * Collects up to 300 error-priority lines across all tags, prints them to standard output, and
     * submits them through GameAgent.postException as a manual report.
     */
    public static void pushLogToServer(){

        //获取异常logcat
        String logString = LogcatUtil.GetLog("", LogcatUtil.LogType.Error, 300);
        System.out.println(logString);
        GameAgent.postException(4,
                "用户的LOG主动上报",
                "这是主动的Log内容上报",
                logString,
                false);

    }

    /**
     * Broadcasts a media-scanner request with a file Uri built from the given path so that the
     * platform indexes the saved image. Relies on STATIC_CONTEXT being set.
     */
    public static void RefreshPicture(String filePath){
        Log.i("RefreshPicture","------------ RefreshPicture filePath"+filePath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        intent.setData(contentUri);
        STATIC_CONTEXT.sendBroadcast(intent);
    }
}
