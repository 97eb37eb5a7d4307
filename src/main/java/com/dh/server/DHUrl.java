/*
 * Maps endpoint names to full URLs, using the "urlConfig" JSON text held in CacheManager. On the
 * first lookup it flattens that config: entries in "urls" that name a host get that host's
 * "release" or "debug" base (debug when "dh_eng" is "true") put in front of their path, and the
 * others keep their path as is. The flattened key-to-URL map is kept in urlCache and
 * urlConfigCache until clearUrlCahche resets both, which DHServer does after each config fetch.
 * Most getters either look up a key or add a fixed path to the "loginHost" URL. A key that cannot
 * be resolved yields "".
 */
package com.dh.server;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHUrl {
	
	static {
		// Looking up any key forces the first parse of "urlConfig", so this call fills the cache
		// early; its result is discarded.
		CacheManager.registerObserver(new CacheManager.Observer() {

			@Override
			public void init(Context context) {
				DHUrl.queryUrl(context, "logUrl", null);
			}

			@Override
			public int initType() {
				return 1001;
			}
		});
	}
	
	/**
	 * Empty means the config has not been flattened yet. Once it holds text, queryUrl parses it as
	 * the flat key-to-URL map rather than as the raw config.
	 */
	private static String urlConfigCache = "";
	
	/**
	 * Parsed form of urlConfigCache; clearUrlCahche sets it back to null.
	 */
	public static JSONObject urlCache;


	/**
	 * 填充链接参数
	 * @param url
	 * @param params
	 * @return
	 */
	private static String fillParams(String url, JSONObject params) {
		// Replaces every "{name}" with that param's value. For example,
		// "p?id={appId}&pkg={packageName}" with appId "7" and packageName "a.b" gives
		// "p?id=7&pkg=a.b". Placeholders with no matching param are left as they are.
		String tempUrl = url;
		try {
			Iterator ite = params.keys();
			
			while (ite.hasNext()) {
				String key = (String) ite.next();
				String value = params.getString(key);
				tempUrl = tempUrl.replace("{" + key + "}", value);
			}
			
		} catch (JSONException e) {
			// On an exception, the URL comes back with the replacements made so far.
			e.printStackTrace();
		}
		return tempUrl;
	}
	
	
	/**
	 * 登录检验地址
	 * 
	 * @param context
	 * @return
	 */
	public static String loginCheckUrl(Context context) {
		String url = queryUrl(context, "loginurl", null);
		Log.d("loginCheck:" + url);
		return url;
	}

	/**
	 * 获取新版新增订单地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getRequestOrderUrl(Context context) {
		String url = queryUrl(context, "getorder", null);
		Log.d("requestOrder:" + url);
		return url;
	}

	/**
	 * 获取订单地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getOrderUrl(Context context) {
		// If "dh_mode" is not an integer string, Integer.valueOf throws NumberFormatException,
		// which is not caught here. Mode 1 picks "getorder"; any other value keeps "newPayurl",
		// which is looked up either way.
		int accountType = Integer.valueOf(CacheManager.getString("dh_mode"));
		String url = queryUrl(context, "newPayurl", null);
		if (accountType == 1) {
			url = getRequestOrderUrl(context);
		}
		Log.d("getOrder:" + url);
		return url;
	}

	/**
	 * 获取CP的订单地址
	 */
	public static String getCPOrderUrl(Context context) {
		String url = queryUrl(context, "cpPayurl", null);
		Log.d("getCPOrder:" + url);
		return url;
	}

	/**
	 * 获取登录Host
	 * 
	 * @param context
	 * @return
	 */
	private static String getHost(Context context) {

		// Base for the fixed-path getters below. If "loginHost" cannot be resolved, they return
		// only their path, such as "/Wbsrv/AjaxAccount.ashx".
		String url = queryUrl(context, "loginHost", null);
		return url;

	}

	/**
	 * 日志上传地址
	 * 
	 * @return
	 */
	public static String logUrl(Context context) {
		Log.d("logUrl:废弃");
		return "";
	}

	/**
	 * 用户中心地址
	 * 
	 * @param context
	 * @return
	 */
	public static String userCenterUrl(Context context) {
		String url = "";
		// url is still empty at this point, so the result is the login host plus the page path;
		// the two methods below work the same way.
		if (DHTextUtils.isEmpty(url)) {
			url = getHost(context) + "/usercenter/index.html";
		}
		Log.d("userCenter:" + url);
		return url;
	}

	/**
	 * 忘记密码网址
	 * 
	 * @param context
	 * @return
	 */
	public static String forgorPwdUrl(Context context) {
		String url = "";
		if (DHTextUtils.isEmpty(url)) {
			url = getHost(context) + "/usercenter/forgetpwd.html";
		}
		Log.d("forgorPwd:" + url);
		return url;
	}

	/**
	 * 条款网址
	 * 
	 * @param context
	 * @return
	 */
	public static String termsUrl(Context context) {
		String url = "";
		if (DHTextUtils.isEmpty(url)) {
			url = getHost(context) + "/usercenter/serviceAgree.html";
		}
		Log.d("termsUrl:" + url);
		return url;

	}

	/**
	 * APP配置地址
	 * 
	 * @param context
	 * @return
	 */
	public static String appCfgUrl(Context context) {
		Log.d("取消获取app config");
		return "";
	}

	/**
	 * 获取APP相关国内地址
	 * 
	 * @param context
	 * @return
	 */
	public static String appDomesticUrl(Context context) {
		String url = getHost(context) + "/public/SdkOAuth.js";
		logMessage("appDomesticUrl:"+url);
		return url;
	}

	/**
	 * 获取RSA地址
	 * 
	 * @param context
	 * @return
	 */
	public static String rsaUrl(Context context) {
		String url = getHost(context) + "/Wbsrv/AjaxGetMsg.ashx";
		logMessage("rsaUrl:"+url);
		return url;
	}

	/**
	 * signin
	 * 
	 * @param context
	 * @return
	 */
	public static String signinUrl(Context context) {
		String url = getHost(context) + "/Wbsrv/AjaxLoginHandler_v2.ashx";// 登录
		logMessage("signinUrl:"+url);
		return url;
	}

	/**
	 * 历史登录
	 * 
	 * @param context
	 * @return
	 */
	public static String historySigninUrl(Context context) {
		// historySigninUrl, quickSigninUrl, linkedInfoUrl, gameInviteUrl, refreshToken,
		// domesticRefreshToken, getAjaxQuickLoginUrl and getTokenCheckUrl all return the login
		// host plus this same path.
		String url = getHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
		logMessage("historySigninUrl:"+url);
		return url;
	}

	/**
	 * AjaxQuickLoginSDK.ashx 快速登录
	 * 
	 * @param context
	 * @return
	 */

	public static String quickSigninUrl(Context context) {
		String url = getHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
		logMessage("quickSigninUrl:"+url);
		return url;
	}

	/**
	 * 注册
	 * 
	 * @param context
	 * @return
	 */
	public static String signupUrl(Context context) {
		// securityHintUrl builds the same URL.
		String url = getHost(context) + "/Wbsrv/AjaxAccount.ashx";
		logMessage("signupUrl:"+url);
		return url;
	}

	/**
	 * passport地址
	 * 
	 * @param context
	 * @return
	 */
	public static String passportUrl(Context context) {
		// antiAddictUrl resolves the same "passporturl" key.
		String url = queryUrl(context, "passporturl", null);
		logMessage("passportUrl:"+url);
		return url;
	}

	/**
	 * 语音
	 * 
	 * @param context
	 * @return
	 */
	public static String voiceLogUrl(Context context) {
		return "";
	}

	/**
	 * 安全提示地址
	 * 
	 * @param context
	 * @return
	 */
	public static String securityHintUrl(Context context) {
		String url = getHost(context) + "/Wbsrv/AjaxAccount.ashx";
		logMessage("securityHintUrl:"+url);
		return url;
	}

	/**
	 * 查询防沉迷配置
	 * 
	 * @param context
	 * @return
	 */
	public static String queryAddictUrl(Context context) {
		String hostUrl = getHost(context);
		// accountTypeUrl returns the same URL.
		String url = hostUrl + "/Wbsrv/Check_Login_RealNameAuth.aspx";
		logMessage("queryAddictUrl:"+url);
		return url;
	}

	/**
	 * 防沉迷
	 * 
	 * @param context
	 */
	public static String antiAddictUrl(Context context) {
		String url = queryUrl(context, "passporturl", null);
		logMessage("antiAddictUrl:"+url);

		return url;
	}
	
	

	/**
	 * 充值方式
	 * 
	 * @param context
	 */
	public static String payTypeUrl(Context context) {
		return "";
	}

	/**
	 * 国内自动检测用户验证码
	 * 
	 * @param context
	 */
	public static String accountTypeUrl(Context context) {
		String hostUrl = getHost(context);
		String url = hostUrl + "/Wbsrv/Check_Login_RealNameAuth.aspx";
		logMessage("accountTypeUrl:"+url);

		return url;
	}

	/**
	 * 国内游客登录
	 * 
	 * @param context
	 */
	public static String domesticGuestLoginUrl(Context context) {
		String url = queryUrl(context, "guesturl", null);
		Log.d("domesticGuestLogin:"+url);
		return url;
	}

	/**
	 * 国内登陆第三方
	 * 
	 * @param context
	 */
	public static String domesticGuestlinkThirdPartyUrl(Context context) {
		String hostUrl = getHost(context);
		// overseaGuestlinkThirdPartyUrl builds the same URL.
		String url = hostUrl + "/DHSDK/Action_UserLogin.ASPX";
		logMessage("domesticGuestlinkThirdPartyUrl:"+url);

		return url;
	}

	/**
	 * 国内验证码
	 * 
	 * @param context
	 */
	public static String domesticRegistrationUrl(Context context) {
		String hostUrl = getHost(context);
		String url = hostUrl + "/wbsrv/AjaxActivateAccount.ashx";
		logMessage("domesticRegistrationUrl:"+url);
		return url;
	}

	/**
	 * 国内Gust的Link
	 * 
	 * @param context
	 */
	public static String domesticGustLinkUrl(Context context) {
		String url = getHost(context) + "/sdk2/guestbind.html";
		logMessage("domesticGustLinkUrl:"+url);
		return url;
	}

	/**
	 * 国外Gust的Link
	 * 
	 * @param context
	 */
	public static String overseaGuestlinkThirdPartyUrl(Context context) {
		String url = getHost(context) + "/DHSDK/Action_UserLogin.ASPX";
		logMessage("overseaGuestlinkThirdPartyUrl:"+url);
		return url;
	}

	/**
	 * 国内绑定第三方网址
	 * 
	 * @param context
	 */
	public static String linkedInfoUrl(Context context) {
		String hostUrl = getHost(context);
		logMessage("linkedInfoUrl:"+hostUrl + "/Wbsrv/AjaxQuickLoginSDK.ashx");

		return hostUrl + "/Wbsrv/AjaxQuickLoginSDK.ashx";
	}

	/**
	 * 游戏邀请
	 * 
	 * @param context
	 */
	public static String gameInviteUrl(Context context) {
		String url = getHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
		logMessage("gameInviteUrl:"+url);
		return url;
	}

	/**
	 * 国外刷新Token
	 * 
	 * @param context
	 */
	public static String refreshToken(Context context) {
		String url = getHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
		logMessage("refreshToken:"+url);
		return url;
	}

	/**
	 * 国内刷新Token
	 * 
	 * @param context
	 */
	public static String domesticRefreshToken(Context context) {
		String hostUrl = getHost(context);
		String url = hostUrl + "/Wbsrv/AjaxQuickLoginSDK.ashx";
		logMessage("domesticRefreshToken:"+url);
		return url;
	}

	/**
	 * 获取日本运营商验证码
	 * 
	 * @param context
	 */
	public static String japanCodeUrl(Context context) {
		return "";
	}

	/**
	 * 获取AjaxQuickLoginSDK任意版本网址
	 * 
	 * @param context
	 */
	public static String getAjaxQuickLoginUrl(Context context) {
		String hostUrl = getHost(context);
		String url = hostUrl + "/Wbsrv/AjaxQuickLoginSDK.ashx";
		logMessage("getAjaxQuickLoginUrl:"+url);
		return url;
	}

	/**
	 * 获取绑定用户手机网址
	 * 
	 * @param context
	 */
	public static String getAjaxBindUserInfo(Context context) {
		String hostUrl = getHost(context);
		String url = hostUrl + "/wbsrv/AjaxBindUserPhone.ashx";
		logMessage("getAjaxBindUserInfo:"+url);
		return url;
	}

	/**
	 * 获取下载爬虫URL
	 * 
	 * @param context
	 */
	public static String getTrackLogUrl(Context context) {
		return "";
	}

	/**
	 * 获取log爬虫URL
	 * 
	 * @param context
	 */
	public static String getTracErrkLogUrl(Context context) {
		return "";
	}

	public static String getYYBAppPayUrl(Context context, boolean isTest) {
		String url = queryUrl(context, "yybPayurl", null);
		logMessage("getYYBAppPayUrl:" + url);
		return url;
	}

	/**
	 * 获取Token校验URL
	 * 
	 * @param context
	 * @return
	 */
	public static String getTokenCheckUrl(Context context) {
		String hostUrl = getHost(context);
		String url = hostUrl + "/Wbsrv/AjaxQuickLoginSDK.ashx";
		logMessage("getTokenCheckUrl:"+url);
		return url;
	}

	public static String getOverseaPayUrl(Context context) {

		String url = queryUrl(context, "payHost", null);
		// The path is added even when "payHost" cannot be resolved, which gives just
		// "/app_pay/OverseaPayAction.ashx".
		url += "/app_pay/OverseaPayAction.ashx";
		logMessage("getOverseaPayUrl:"+url);
		return url;
	}
	
	
	

	private static void logMessage(String message) {
		Log.d(message);
	}
	
	
	
	/**
	 * Returns the URL stored under key, with params filled in when they are given, or "" when
	 * anything cannot be resolved. The first branch flattens the raw config; the second reads the
	 * map kept from an earlier call.
	 */
	public static String queryUrl(Context context,String key,JSONObject params){
		
		if (TextUtils.isEmpty(urlConfigCache)) {
			
			urlConfigCache = CacheManager.getString("urlConfig");

			Log.d("queryUrl " + urlConfigCache);

			if (!TextUtils.isEmpty(urlConfigCache)) {
				try {
					JSONObject json = new JSONObject(urlConfigCache);

					// Android's getJSONObject and getJSONArray throw when the name is missing, so
					// a config without "hosts" or "urls" ends in the outer catch and this call
					// returns "".
					JSONObject hosts = json.getJSONObject("hosts");

					JSONArray urls = json.getJSONArray("urls");

					String hostVariant = "release";

					// Any "dh_eng" value other than the exact string "true" selects the release
					// base.
					boolean isDebug = "true".equals(CacheManager
							.getString("dh_eng"));

					if (isDebug) {
						hostVariant = "debug";
					}

					if (urls != null && urls.length() > 0) {
						Log.d("queryUrl add url");

						if (urlCache == null) {
							urlCache = new JSONObject();
						}

						// Given hosts {"login":{"release":"R","debug":"D"}} and urls
						// [{"key":"loginHost","host":"login","path":"/a"},{"key":"config","path":"X?app={appId}"}],
						// in release mode loginHost maps to "R/a" and config maps to
						// "X?app={appId}".
						for (int i = 0; i < urls.length(); i++) {

							try {
								JSONObject temp = urls.getJSONObject(i);

								if (temp.has("host")) {

									String hostKey = temp.getString("host");

									if (hosts != null) {

										// A host name that is not in "hosts", or a host without
										// the chosen variant, throws here; the inner catch skips
										// only that entry.
										JSONObject tempHost = hosts
												.getJSONObject(hostKey);
										if (tempHost != null) {

											String host = tempHost
													.getString(hostVariant);

											String appendKey = temp
													.getString("key");
											String extra = temp.getString("path");

											urlCache.put(appendKey, host + extra);

										}

									}

								} else {

									String appendKey = temp.getString("key");
									String extra = temp.getString("path");

									// With no "host", the path is stored as the whole URL.
									urlCache.put(appendKey, extra);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Storing the flattened map lets later calls take the else branch, where
						// they read the map without rebuilding it.
						urlConfigCache = urlCache.toString();

						try {
							if (params == null) {
								// A key that is missing from the map makes getString throw, which
								// is caught below, and the method returns "".
								return urlCache.getString(key);
							}
							String tempUrl = urlCache.getString(key);
							return fillParams(tempUrl, params);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else {
			try {
				if (urlCache == null) {
					// The map is rebuilt from the stored text only when urlCache is null while
					// urlConfigCache still holds text.
					urlCache = new JSONObject(urlConfigCache);
				}
				if (params==null) {
					return urlCache.getString(key);
				}
				String tempUrl = urlCache.getString(key);
				return fillParams(tempUrl, params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Reached on every failed lookup, and also when "urlConfig" is empty or has no entries in
		// "urls".
		return "";
	}
	
	public static void clearUrlCahche() {
		// Both fields are reset together, so the next queryUrl re-reads "urlConfig" from
		// CacheManager and flattens it again.
		urlConfigCache = "";
		urlCache = null;
	}
	
}
