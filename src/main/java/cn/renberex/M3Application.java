/*
 * Initializes Tencent Bugly crash reporting with the application context, logging before and
 * after, and only then runs the base Application setup.
 */
package cn.renberex;

import android.app.Application;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class M3Application extends Application {

	@Override
	public void onCreate() {	
		Log.i("Unity", "1111111111 init bugly start");
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		Log.i("Unity", "1111111111 init bugly end"); 
		super.onCreate();
	}
	 
}
