/*
 * Builds a log body fluently, as Json().log(text).toJson(). A second log call replaces the text.
 */
package com.dh.log.base.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a log record: {"log": text}.
 */
public class DHLogJson {

	private final JSONObject json = new JSONObject();

	public static DHLogJson Json() {
		return new DHLogJson();
	}

	public DHLogJson log(String text) {
		try {
			// With org.json, putting a null value removes the key, so log(null) leaves the body as
			// "{}".
			json.put("log", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public String toJson() {
		return json.toString();
	}
}
