package com.dh.log.game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields that every game record carries besides the builder's: the time it was made.
 */
public class DHGameBaseInfo {

	public void fill(JSONObject record) throws JSONException {
		record.put("time", System.currentTimeMillis());
	}
}
