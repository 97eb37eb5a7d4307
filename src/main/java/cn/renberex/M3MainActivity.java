/*
 * Unity host activity that registers itself as CoolPlugin's static activity, requests storage and
 * phone-state permissions before base creation, and logs the distribution channel. Permission
 * results are forwarded to the shared PermissionsUtil, whose stored request code decides which
 * results it handles. CheckPermisstion lets plugin code re-check a single permission on the UI
 * thread.
 */
package cn.renberex;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import cn.renberex.cool.CoolPlugin;

import com.selnenex.unity.DHUnityActivity;
import com.selnenex.unity.DHUnityHelper;

public class M3MainActivity extends DHUnityActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{ 
    public PermissionsUtil permissionsUtil;
	private boolean m_bIsOpenTouTiao = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set first so CoolPlugin's static helpers can reach this activity and its
		// permissionsUtil.
		CoolPlugin.MainActivity = this;
		
		// 请求权限
		ProcessPermissions();

		super.onCreate(savedInstanceState);
		try 
		{
			String dh_channelName = DHUnityHelper.query("dh_channelName");   
			Log.i("CoolPlugin", "11111111111111111111111111111111111111111111 start, dh channel name: " + dh_channelName);

			// Both listed channel names only produce a log line; a failed query or a null name is
			// caught below and just logged.
			if (dh_channelName.equals("renberex") || dh_channelName.equals("dhunion")) 
			{
				Log.i("CoolPlugin", "examplecorp offical channel");
			}  
		}  
		catch (Throwable e)
		{
			Log.e("CoolPlugin", e.toString());
		}

		Log.i("Unity", "11111111111111111111111111111111111111111111 oncreate finished");
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		permissionsUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void CheckPermisstion(final String permisstion)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.i("Unity", "11111111111111111111111111111111111111111111 CheckPermisstion.runOnUIThread, perm request: " + permisstion);

				// Request code 111 replaces the stored id, so later results are matched against
				// 111 instead of the startup code 112.
				permissionsUtil.shouldShowPermissionRationale(111, permisstion);
			}
		});
	}

	private void ProcessPermissions()
	{
		try
		{
			// 请求权限
			String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
			permissionsUtil = new PermissionsUtil(M3MainActivity.this);
			permissionsUtil.requestPermissions(M3MainActivity.this, permissions, 112);
		}
		catch (Throwable e)
		{
			Log.e("Unity", e.toString());
		}
	}
	
}
