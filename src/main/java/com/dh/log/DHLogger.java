package com.dh.log;

import com.dh.framework.exception.DHException;
import com.dh.logsdk.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes one record of the builder's fields, the key, the tag and the body, and sends it to the
 * builder's url.
 */
public class DHLogger {

	public static void log(String key, String tag, String body) {
		Log.i("log " + key);
		send(key, tag, body);
	}

	public static void d(String key, String tag, String body) {
		Log.d("log " + key);
		send(key, tag, body);
	}

	public static void e(String key, String tag, String body) {
		Log.e("log " + key);
		send(key, tag, body);
	}

	private static void send(String key, String tag, String body) {
		DHLogInit init = DHLogInit.current;
		if (init == null) {
			Log.w("DHLogInit not built, record dropped: " + key);
			return;
		}
		try {
			JSONObject record = new JSONObject(init.fields);
			init.baseInfo.fill(record);
			record.put("key", key);
			record.put("tag", tag);
			record.put("body", body);
			init.handler.handle(init.context, init.url, record);
		} catch (JSONException e) {
			new DHException(e).log();
		}
	}
}
