/*
 * Hosts the Flutter UI and registers a method channel on its engine so Dart code can call native
 * features. "close" acts as a back press. "openHostPage" either logs out and finishes for the
 * login scheme, or opens an http(s) link in the native web route. "refreshToken" hands new tokens
 * to UserDataManager. "getUserInfo" replies with a JSON string holding user info with tokens,
 * platform data and the policy links. The static builders return subclassed intent builders aimed
 * at this class, so launched screens get this channel setup.
 */
package com.pelnoro.service.flutter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.constant.RouteUrl;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.user.data.UserInfo;
import com.pelnoro.service.user.data.UserToken;
import com.pelnoro.service.widget.CustomToast;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterCustomActivity extends FlutterActivity {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
		super.configureFlutterEngine(flutterEngine);

		// The channel name has to equal the one used on the Dart side; each branch below answers
		// the call through result once.
		new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
				"com.pelnoro.service").
				setMethodCallHandler(new MethodChannel.MethodCallHandler() {

					@Override
					public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
						switch (call.method) {
							case "close": {
								// Closing goes through normal back handling, which finishes the
								// activity.
								onBackPressed();
								break;
							}

							case "openHostPage":

								// 拦截flutter页面 跳转原生服务的页面
								String url = call.argument("url");

								// A null url shows a toast and answers Dart with an error.
								if (url == null) {
									CustomToast.showToast(HealthyServiceApplication.Companion.get(), "链接不能为空");
									result.error("openHostPage", "链接不能为空", null);
									return;
								}

								// Prefix match, so query parameters after the login path still
								// count; user data is cleared before this screen finishes, and
								// Dart is still answered with success.
								if (url.startsWith("uds://native/login/home")) {
									// 跳转到登陆页面,清空所有数据
									UserDataManager.get().loginOut(HealthyServiceApplication.Companion.get());
									finish();

								} else if (url.startsWith("http") || url.startsWith("https")) {
									// The link is passed to the web route under the key url; links
									// with other schemes do nothing but still get a success reply.
									ARouter.getInstance()
											.build(RouteUrl.HEALTHY_WEB)
											.withString("url", url)
											.navigation();

								}

								result.success(null);
								break;

							case "refreshToken":
								//刷新token
								UserToken tokenData = new UserToken();
								// A missing argument leaves that token field null; all three are
								// set before the object is handed to UserDataManager.
								tokenData.setRefreshToken(call.argument("refreshToken"));
								tokenData.setAccessToken(call.argument("accessToken"));
								tokenData.setWebToken(call.argument("webToken"));
								//刷新网络请求的token
								UserDataManager.get().setTokenData(tokenData);
								result.success(null);
								break;
							case "getUserInfo": {
								//获取用户数据信息
								UserInfo userInfo = UserDataManager.get().getUserInfo();
								//认证信息
								UserToken token = UserDataManager.get().getTokenData();
								// Tokens are copied into the user info so Dart receives identity
								// and credentials in one payload.
								userInfo.accessToken = token.getAccessToken();
								userInfo.refreshToken = token.getRefreshToken();
								userInfo.webToken = token.getWebToken();

								// Reply shape is {userInfo, platform, config}, with platform
								// holding version, env and udid, and config holding the two policy
								// links.
								JSONObject platform = new JSONObject();
								JSONObject result_data = new JSONObject();
								JSONObject config = new JSONObject();
								try {
									//version
									platform.put("version", HealthyServiceApplication.Companion.get().getAppVersionName().split("-")[0]);
									platform.put("env", "2");
									//设备标识信息 udid
									@SuppressLint("HardwareIds") String udid = Settings.Secure.getString(FlutterCustomActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
									platform.put("udid", udid);

									//config
									config.put("privacyUrl", AppConfig.getPrivacyUrl());
									config.put("userUrl", AppConfig.getUserUrl());

									result_data.put("userInfo", userInfo.getJsonObject());
									result_data.put("platform", platform);
									result_data.put("config", config);

								} catch (JSONException e) {
									// A JSONException is only logged; whatever keys were already
									// put are still sent below.
									e.printStackTrace();
								}


								// The reply is a JSON string rather than a map, so the Dart side
								// must decode it.
								result.success(result_data.toString());

								break;
							}

							default:
								// Unknown method names are reported back to Dart as not
								// implemented.
								result.notImplemented();
						}
					}
				});

	}

	public static NewEngineIntentBuilder withNewEngine() {
		// Returning the subclass builder makes the intent start this activity instead of a plain
		// FlutterActivity, so configureFlutterEngine registers the channel.
		return new MyNewEngineIntentBuilder(FlutterCustomActivity.class);
	}

	public static CachedEngineIntentBuilder withCachedEngine(@NonNull String cachedEngineId) {
		return new MyCachedEngineIntentBuilder(FlutterCustomActivity.class, cachedEngineId);
	}

	/**
	 * The base builder constructors are protected, so subclasses are needed to pass this
	 * activity's class.
	 */
	public static class MyCachedEngineIntentBuilder extends CachedEngineIntentBuilder {
		protected MyCachedEngineIntentBuilder(@NonNull Class<? extends FlutterActivity> activityClass, @NonNull String engineId) {
			super(activityClass, engineId);
		}
	}

	public static class MyNewEngineIntentBuilder extends NewEngineIntentBuilder {
		MyNewEngineIntentBuilder(@NonNull Class<? extends FlutterActivity> activityClass) {
			super(activityClass);
		}
	}

}
