/*
 * Runs HTTP GET requests on a shared, unbounded cached thread pool. Each request builds the URL
 * from the URL-encoded params and uses 10-second connect and read timeouts. On the first 2xx
 * answer it reads the body as UTF-8 and posts onSuccess to the main thread. If no try succeeds, it
 * posts onFailure with the last error and the last HTTP status.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.framework.callback.DHHttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP GET off the main thread; the answer body, or the failure, reaches the callback on the main
 * thread.
 */
public class DHHttpUtils {

	private static final int TIMEOUT_MS = 10000;

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Makes a single try.
	 */
	public static <T> void get(Context context, String url, Map<String, String> params, DHHttpCallBack<T> callback) {
		get(context, url, params, callback, 1, 0);
	}

	/**
	 * params (may be null) become the query string. The request is made up to tries times before
	 * the failure is handed on; the last int is taken as the callers pass it.
	 */
	public static <T> void get(Context context, final String url, final Map<String, String> params,
			final DHHttpCallBack<T> callback, final int tries, int flag) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Throwable error = null;
				// code keeps the last status seen. If try 1 answers 503 and try 2 throws while
				// connecting, onFailure gets that exception with errorNo 503.
				int code = 0;
				// With tries of 0 or less the loop never runs, so onFailure gets a null Throwable,
				// errorNo 0 and the message "null".
				for (int i = 0; i < tries; i++) {
					HttpURLConnection connection = null;
					try {
						connection = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
						connection.setConnectTimeout(TIMEOUT_MS);
						connection.setReadTimeout(TIMEOUT_MS);
						code = connection.getResponseCode();
						if (code / 100 == 2) {
							final String body = read(connection.getInputStream());
							onMain(new Runnable() {
								@SuppressWarnings("unchecked")
								@Override
								public void run() {
									// body is always a String, so the callback's T must be String
									// or a supertype, or the cast fails where the result is used.
									callback.onSuccess((T) body);
								}
							});
							// Returning from inside try still runs finally, so this connection is
							// disconnected as well.
							return;
						}
						error = new IOException("HTTP " + code + " from " + url);
					} catch (Exception e) {
						// A null param value makes URLEncoder throw; the exception lands here and
						// counts as one failed try.
						error = e;
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
				final Throwable failure = error;
				final int errorNo = code;
				onMain(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(failure, errorNo, String.valueOf(failure));
					}
				});
			}
		});
	}

	private static String withQuery(String url, Map<String, String> params) throws IOException {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
		for (Map.Entry<String, String> param : params.entrySet()) {
			sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
		}
		return sb.substring(0, sb.length() - 1);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
