package com.dh;

import android.app.Activity;

import com.dh.framework.manager.CacheManager;
import com.dh.server.DHServer;
import com.dh.server.DHUrl;

public class DHSDKHelper {

	/**
	 * Sets the SDK up once per process: CacheManager's init reads the settings and runs the
	 * registered observers.
	 */
	public static void doOnCreate(Activity activity) {
		// DHServer and DHUrl register their observers in their static blocks, so both are loaded
		// before the init runs the observers.
		DHServer.getInstance();
		DHUrl.clearUrlCahche();
		CacheManager.init(activity);
	}
}
