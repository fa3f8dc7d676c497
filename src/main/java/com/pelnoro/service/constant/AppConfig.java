/*
 * Keeps the app-wide links (privacy policy, user agreement, service host, one-key login, wxpay
 * callback) and an app whitelist in one shared instance. Every static getter builds that instance
 * on first use from the "AppConfig" preferences, and each key falls back to a built-in default.
 * syncFromHttp posts to the config endpoint. On success it swaps in the server's object and writes
 * its fields back under the same keys, so the next cold start loads them. In debug builds
 * getHttpHost and getWxpayCallbackUrl ignore stored values and return fixed hosts.
 */
package com.pelnoro.service.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnoro.appframework.base.BaseJsonData;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.http.HttpClient;
import com.pelnoro.service.http.response.CommonResponse;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 统一的配置信息
 */
public class AppConfig extends BaseJsonData {

	/**
	 * 隐私协议链接地址
	 */
	private static final String PRIVACY_URL = "https://wx.healthsvc.example/v/privacyPolicy";

	/**
	 * 用户协议链接地址
	 */
	private static final String USER_URL = "https://cms-frontend.healthsvc.example/home?id=3&type=1&channel=3";

	/**
	 * Shared instance read by every static getter; it stays null until the first getter call or a
	 * successful sync, and syncFromHttp replaces it as a whole.
	 */
	private static AppConfig sSelf;
	private String privacy;
	private String user;
	private String serviceUrl;
	private String simpleLoginUrl;
	private String wxpayCallbackUrl;
	/**
	 * Parsed from the JSON array text stored under apkWhiteList; it stays null when that text is
	 * empty or fails to parse.
	 */
	private List<RespondWhiteListData> withList;

	/**
	 * 一键登录地址
	 */
	private static final String ONE_KEY_LOGIN_URL = "http://outreach.autologin.module.healthsvc.example";

	public AppConfig(JSONObject jsonObject) {
		super(jsonObject);
	}

	private AppConfig() {
		// A default applies only when the key is absent; a stored empty string is returned as it
		// is.
		SharedPreferences preferences = HealthyServiceApplication.Companion.get().getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
		privacy = preferences.getString("privacy", PRIVACY_URL);
		user = preferences.getString("user", USER_URL);
		serviceUrl = preferences.getString("httpHost", "https://pm-app-jkb.healthsvc.example");
		simpleLoginUrl = preferences.getString("oneKeyLogin", ONE_KEY_LOGIN_URL);
		wxpayCallbackUrl = preferences.getString("wxpayCallbackUrl", "https://wx.healthsvc.example");
		try {
			String string = preferences.getString("apkWhiteList", "");
			if (string != null) {
				//解决list的反序列化
				Type listType = new TypeToken<List<RespondWhiteListData>>() {
				}.getType();
				// The TypeToken keeps the generic element type, so Gson builds
				// RespondWhiteListData items instead of maps; empty input gives a null list.
				withList = new Gson().fromJson(string, listType);
			}
		} catch (Exception e) {
			// A malformed list is only logged, and the fields read above keep their values.
			e.printStackTrace();
		}
	}

	/**
	 * 获取应用白名单
	 *
	 * @return withList
	 */
	public static List<RespondWhiteListData> getWhiteList() {
		// The same lazy load sits in each getter, so whichever getter runs first builds the
		// instance from preferences.
		if (sSelf == null) sSelf = getDefault();
		return sSelf.withList;
	}

	/**
	 * 微信支付回调地址
	 * @return 回调地址
	 */
	public static String getWxpayCallbackUrl() {
		if (sSelf == null) sSelf = getDefault();
		// Debug builds skip the stored value entirely.
		if (HealthyServiceApplication.Companion.get().isDebug()) {
			return "https://wx.healthsvc.example";
		}
		// A null or empty stored value also falls back to the fixed host.
		if (TextUtils.isEmpty(sSelf.wxpayCallbackUrl)) {
			return "https://wx.healthsvc.example";
		}
		return sSelf.wxpayCallbackUrl;
	}

	/**
	 * 同步统一的 请求地址配置及 隐私政策 ,用户协议
	 */
	public static void syncFromHttp(final boolean addToken) {
		// The URL is absolute, so HttpClient passes it through unchanged; addToken decides whether
		// the accessToken header is attached.
		new HttpClient("https://pm-app-jkb.healthsvc.example/common/getConfig", addToken).post(new CommonResponse<AppConfig>() {
			// Any error starts an identical request again, so syncing repeats until dataResponse
			// runs.
			@Override
			public void errorResponse(int errno, String errorMsg) {
				//失败后重新同步
				AppConfig.syncFromHttp(addToken);
			}

			@Override
			public void dataResponse(int errno, AppConfig appConfig) {
				// The in-memory instance is replaced first, so getters see the new values at once,
				// then the same object is persisted for later launches.
				sSelf = appConfig;
				saveAppConfig(appConfig);
			}
		});
	}

	public static String getPrivacyUrl() {
		if (sSelf == null) sSelf = getDefault();
		return sSelf.privacy;
	}

	public static String getHttpHost() {
		if (sSelf == null) sSelf = getDefault();
		if (HealthyServiceApplication.Companion.get().isDebug()) {
			return "https://pm-app-jkb.healthsvc.example";
		}
		return sSelf.serviceUrl;
	}

	public static String getUserUrl() {
		if (sSelf == null) sSelf = getDefault();
		return sSelf.user;
	}

	public static String getOneKeyLoginUrl() {
		if (sSelf == null) sSelf = getDefault();
		return sSelf.simpleLoginUrl;
	}

	/**
	 * Always builds a fresh instance from preferences; the getters cache it in sSelf.
	 */
	private static AppConfig getDefault() {
		return new AppConfig();
	}

	private static void saveAppConfig(AppConfig appConfig) {
		SharedPreferences preferences = HealthyServiceApplication.Companion.get().getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// Keys match those read by the private constructor, so a saved config is exactly what the
		// next default load returns.
		edit.putString("privacy", appConfig.privacy);
		edit.putString("user", appConfig.user);
		edit.putString("httpHost", appConfig.serviceUrl);
		edit.putString("oneKeyLogin", appConfig.simpleLoginUrl);
		edit.putString("wxpayCallbackUrl", appConfig.wxpayCallbackUrl);
		try {
			// A null list is written as the text null, which Gson reads back as a null list.
			edit.putString("apkWhiteList", new Gson().toJson(appConfig.withList));
		} catch (Exception e) {
			e.printStackTrace();
		}
		//使用同步保存
		edit.commit();
	}


}
