/*
 * Static helpers callable from the game side: process memory usage, and an audio-permission check
 * that works through the activity stored in MainActivity.
 */
package cn.renberex.cool;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import cn.renberex.M3MainActivity;

public class CoolPlugin 
{
    private Context context;
    public CoolPlugin(Context cxt)
    {
        context = cxt;
    }

	public static M3MainActivity MainActivity;

    public static float GetMemory(Activity activity)
    {
		float memory = 0.0f;
		try
		{		    
	//获得当前运行的pid
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);

	//获取到这个pid进程的内存使用情况
			Debug.MemoryInfo[] memoryInfoArray = mActivityManager
					.getProcessMemoryInfo(new int[] { pid });

	// 私有脏页内存（KB），换算为 MB
			memory = memoryInfoArray[0].getTotalPrivateDirty(); 
			// For example, 51200 KB gives 50.0; any exception leaves the result at 0.
			memory = memory / 1024 ;
		} 
		catch (Exception e) 
		{
        Log.e("CoolPlugin", e.toString());
		}

		return memory;
    } 

	public static boolean HasAudioPermission()
	{
		// Needs M3MainActivity.onCreate to have run. When audio is missing it returns false at
		// once while the request is posted to the UI thread, so callers must check again later.
		if (MainActivity.permissionsUtil.hasPermission(Manifest.permission.RECORD_AUDIO))
			return true;
		MainActivity.CheckPermisstion(Manifest.permission.RECORD_AUDIO);
		return false;
	}
	
}
