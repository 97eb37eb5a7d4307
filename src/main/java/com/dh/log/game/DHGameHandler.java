package com.dh.log.game;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Delivers each game record to the tracking url, as the data parameter.
 */
public class DHGameHandler {

	public void handle(Context context, String url, JSONObject record) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", record.toString());
		DHHttpUtils.get(context, url, params, new DHHttpCallBack<String>());
	}
}
