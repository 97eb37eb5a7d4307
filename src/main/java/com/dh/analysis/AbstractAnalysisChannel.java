package com.dh.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.Map;

/**
 * A data platform that the SDK reports to.
 */
public abstract class AbstractAnalysisChannel {

	public abstract String sdkVersion();

	public abstract void init(Activity activity, IDHSDKCallback callback);

	public abstract void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue);
}
