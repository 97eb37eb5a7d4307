package com.dh;

import android.app.Activity;

import com.dh.framework.manager.CacheManager;
import com.dh.server.DHServer;
import com.dh.server.DHUrl;

public class DHSDKHelper {

	static {
		// DHServer and DHUrl register their observers in their static blocks, so both are loaded
		// before CacheManager's init runs the observers.
		DHServer.getInstance();
		DHUrl.clearUrlCahche();
	}

	/**
	 * Sets the SDK up once per process, through CacheManager's init: the settings are read and the
	 * registered observers run.
	 */
	public static void doOnCreate(Activity activity) {
		CacheManager.init(activity);
	}
}
