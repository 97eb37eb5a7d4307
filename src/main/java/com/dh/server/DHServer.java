/*
 * Fetches remote configuration and stores it for the rest of the SDK. When the class is
 * initialized it registers a CacheManager observer whose init runs four steps. Two of them only
 * log. The other two send HTTP GETs to addresses resolved through DHUrl.queryUrl and copy every
 * top-level key of each JSON reply into CacheManager as a string. After each copy DHUrl's parsed
 * URL cache is cleared, so the next lookup rebuilds it from what was just stored. The dynamic
 * config may name several comma-separated addresses, which are tried in turn until one request
 * does not fail.
 */
package com.dh.server;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DHServer {

	public static final float VERSION = 2.02f;

	/**
	 * Created eagerly; static initializers run in textual order, so this instance exists before
	 * the observer below can call getInstance.
	 */
	private static DHServer instance = new DHServer();

	/************************* app 内容相关配置 *****************************************/

	static {
		// Registered once, during class initialization; it reports the same type code as the
		// observer DHUrl registers.
		CacheManager.registerObserver(new CacheManager.Observer() {

			@Override
			public void init(Context context) {
				// initPortAddress and initCommonCfg only log, so the work is done by the two
				// requests. Each copies its keys into CacheManager and clears DHUrl's cache.
				DHServer.getInstance().initPortAddress(context);
				DHServer.getInstance().initCommonCfg(context);
				DHServer.getInstance().requestConfig(context);
				DHServer.getInstance().requestDynamicConfig(context);

			}

			@Override
			public int initType() {
				return 1001;
			}
		});
	}

	public static DHServer getInstance() {

		return instance;
	}

	private DHServer() {

	}

	/**
	 * 初始化端口地址
	 * 
	 * @param context
	 */
	public void initPortAddress(Context context) {
		initPortAddress(context, null);
	}

	/**
	 * 初始化端口地址
	 * 
	 * @param context
	 * @param callback
	 */
	public void initPortAddress(Context context, DHHttpCallBack<String> callback) {
		Log.d("移除initPortAddress");
	}

	/**
	 * 通讯配置
	 * 
	 * @param context
	 */
	public void initCommonCfg(Context context) {

		// Goes to the one-argument initAppCfg, which only writes a log line.
		initAppCfg(context);

	}

	/**
	 * 获取APP配置信息
	 * 
	 * @param context
	 */

	public void initAppCfg(Context context) {
		Log.d("移除initAppCfg");

	}

	public void initAppCfg(Context context, DHHttpCallBack<String> callback) {
		Log.d("移除initAppCfg");
	}

	/**
	 * APP相关的地址信息配置url,还是获取一次配置信息
	 * 
	 * @param context
	 */
	private void requestChinaSdkLink(Context context) {

		if (DHAPPUtils.isChina(context)) {
			String url = DHUrl.queryUrl(context, "chinaSDKLink", null);

			DHHttpUtils.get(context, url, null, new DHHttpCallBack<String>(
					context, false, false) {

				@Override
				public void onSuccess(String content) {
					handleResponse(content);

				}

				public void handleResponse(String content) {
					Log.d(content);
				}

				@Override
				public void onFailure(Throwable exception, int strMsgResource,
						String strMsg) {
					Log.e(strMsg);
				}

			}, 3, 1);
		}

	}

	/**
	 * 请求系统配置
	 * 
	 * @param context
	 */
	private void requestConfig(Context context) {
		// These become the {appId} and {packageName} placeholders in the configured "config" URL.
		// For example, with dh_appId "7" the path "cfg?id={appId}" becomes "cfg?id=7".
		JSONObject params = new JSONObject();
		try {
			params.put("appId", CacheManager.getString("dh_appId"));
			params.put("packageName", context.getPackageName());
		} catch (JSONException e1) {
			// If a put fails, the request is still sent with whatever params were added before it.
			e1.printStackTrace();
		}

		String url = DHUrl.queryUrl(context, "config", params);
		Log.d("initConfig:" + url);
		DHHttpUtils.get(context, url, null, new DHHttpCallBack<String>(context,
				false, false) {

			@Override
			public void onSuccess(String content) {
				handleResponse(content);
			}

			public void handleResponse(String content) {
				Log.d(content);
				// 缓存配置
				try {
					JSONObject json = new JSONObject(content);

					// Nested objects and arrays are stored as their JSON text through
					// String.valueOf, and numbers as digits, so {"dh_mode":1} stores "1" under
					// "dh_mode". A "urlConfig" key in the reply replaces the text DHUrl.queryUrl
					// parses.
					for (Iterator iterator = json.keys(); iterator.hasNext();) {
						String key = (String) iterator.next();
						String value = String.valueOf(json.get(key));
						CacheManager.put(key, value);
					}
					// This runs only after every key is stored, so DHUrl re-reads "urlConfig" on
					// its next lookup. Without it, queryUrl would keep returning URLs built from
					// the old config.
					DHUrl.clearUrlCahche();
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onFailure(Throwable exception, int strMsgResource,
					String strMsg) {
				// A failed request is only logged; this call is not retried.
				Log.e(strMsg);
			}
		}, 3, 1);

	}
	
	/**
	 * 动态配置
	 * @param context
	 */
	private void requestDynamicConfig(Context context) {
		
		// If the "dynamicConfig" key cannot be resolved, queryUrl returns "", which has no comma
		// and so takes the single-address branch.
		String mainUrl = DHUrl.queryUrl(context, "dynamicConfig", null);
		if (mainUrl.contains(",")) {
			// For example, "a,b" gives ["a","b"], while "," gives an empty array because split
			// drops trailing empty strings, so nothing is requested.
			String[] urls = mainUrl.split(",");
			if (urls == null || urls.length <= 0) {
				return;
			}

			tryRequestConfig(context, urls, 0);

		} else {
		
			// A single address is handled the same way as requestConfig, with no fallback.
			DHHttpUtils.get(context, mainUrl, null, new DHHttpCallBack<String>(
					context, false, false) {
	
				@Override
				public void onSuccess(String content) {
					handleResponse(content);
				}
	
				public void handleResponse(String content) {
					Log.d(content);
					// 缓存配置
					try {
						JSONObject json = new JSONObject(content);
	
						for (Iterator iterator = json.keys(); iterator.hasNext();) {
							String key = (String) iterator.next();
							String value = String.valueOf(json.get(key));
							CacheManager.put(key, value);
						}
						DHUrl.clearUrlCahche();
						
					} catch (JSONException e) {
						e.printStackTrace();
	
					}
				}
	
				@Override
				public void onFailure(Throwable exception, int strMsgResource,
						String strMsg) {
					Log.e(strMsg);
				}
			}, 3, 1);
		
		}
	
	}
	
	/**
	 * Works through the addresses one at a time from the callbacks. Only onFailure moves on to the
	 * next index; a success, even one whose body fails to parse, ends the chain. With
	 * ["a","b","c"], if a fails and b succeeds, c is never requested. An index at or past the end
	 * does nothing.
	 */
	public static void tryRequestConfig(final Context context ,final String[] urls , final int index){
		
		if (index < urls.length) {
			
			String url = urls[index];
			
			DHHttpUtils.get(context, url, null, new DHHttpCallBack<String>(
					context, false, false) {
	
				@Override
				public void onSuccess(String content) {
					handleResponse(content);
				}
	
				public void handleResponse(String content) {
					Log.d(content);
					// 缓存配置
					try {
						JSONObject json = new JSONObject(content);
	
						for (Iterator iterator = json.keys(); iterator.hasNext();) {
							String key = (String) iterator.next();
							String value = String.valueOf(json.get(key));
							CacheManager.put(key, value);
						}
						DHUrl.clearUrlCahche();
						
					} catch (JSONException e) {
						e.printStackTrace();
	
					}
				}
	
				@Override
				public void onFailure(Throwable exception, int strMsgResource,
						String strMsg) {
					Log.e(strMsg);
					// 失败时尝试下一个地址
					if (index + 1 < urls.length) {
						tryRequestConfig(context, urls, index + 1);
					}
				}
			}, 3, 1);
			
		}
	}


}
