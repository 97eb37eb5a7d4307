/*
 * Keeps string settings and server answers in one process-wide map. init reads the JSON object in
 * the asset dhsdk_config.json, stores each top-level value as a string, and then calls init on
 * every observer registered so far. An observer must register before init runs, because one added
 * later is kept but never called. A missing or malformed settings file is logged, and the
 * observers still run over whatever the map already holds.
 */
package com.dh.framework.manager;

import android.content.Context;

import com.dh.framework.exception.DHException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's key-value cache: the settings shipped in the app's assets, and what the servers
 * answer.
 */
public class CacheManager {

	public interface Observer {
		void init(Context context);

		int initType();
	}

	private static final String SETTINGS_FILE = "dhsdk_config.json";

	/**
	 * A ConcurrentHashMap rejects nulls, so put with a null key or a null value throws a
	 * NullPointerException.
	 */
	private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();

	/**
	 * Iteration works over a snapshot, so an observer that registers another observer during init
	 * causes no error, but the new observer is not run in that pass.
	 */
	private static final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

	private static boolean initialized = false;

	public static void registerObserver(Observer observer) {
		observers.add(observer);
	}

	/**
	 * A key that was never set gives "".
	 */
	public static String getString(String key) {
		String value = cache.get(key);
		return value == null ? "" : value;
	}

	public static void put(String key, String value) {
		cache.put(key, value);
	}

	/**
	 * Once per process: reads the settings into the cache, then runs each registered observer.
	 */
	public static synchronized void init(Context context) {
		if (initialized) {
			return;
		}
		// The flag is set before the read, so a failed read is never retried, and an observer that
		// calls init again returns at once.
		initialized = true;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SETTINGS_FILE), "UTF-8"));
			StringBuilder text = new StringBuilder();
			for (String line; (line = reader.readLine()) != null;) {
				text.append(line).append('\n');
			}
			reader.close();
			JSONObject json = new JSONObject(text.toString());
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// A non-string value is stored as its JSON text: {"a":1,"b":{"c":true}} stores "1"
				// and "{"c":true}". A key from the file replaces any earlier put of the same key.
				put(key, String.valueOf(json.get(key)));
			}
		} catch (IOException e) {
			new DHException(e).log();
		} catch (JSONException e) {
			new DHException(e).log();
		}
		for (Observer observer : observers) {
			observer.init(context);
		}
	}
}
