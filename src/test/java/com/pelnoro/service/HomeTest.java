/*
 * Drives the home flow after sign-in. The home route starts MainActivity, which finishes and hands
 * over to FlutterCustomActivity. Dart calls on the com.pelnoro.service channel are then sent
 * straight to the host. Tokens are read from UserDataManager on each use, because sign-in, refresh
 * and logout replace them.
 */
package com.pelnoro.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.flutter.FlutterCustomActivity;
import com.pelnoro.service.home.MainActivity;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.user.data.UserToken;
import com.pelnoro.service.user.login.LoginSmsCodeActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {
    /**
     * The Flutter activity opened by openHome; dart sends its calls through this activity's
     * engine.
     */
    private FlutterCustomActivity flutter;

    /**
     * Expects MainActivity to finish at once and to start FlutterCustomActivity, which is then
     * built and kept.
     */
    private void openHome() {
        ARouter.getInstance().build("/Service/Home").navigation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup().get();
        assertTrue(main.isFinishing());
        Intent intent = nextStartedActivity();
        assertEquals(FlutterCustomActivity.class.getName(), intent.getComponent().getClassName());
        flutter = Robolectric.buildActivity(FlutterCustomActivity.class, intent).setup().get();
    }

    /**
     * Sends a method call as Dart would, then idles the main looper so the host handler runs.
     * Returns the success result, the error code, notImplemented, or null when no answer came.
     */
    private Object dart(String method, Object args) {
        // A one-slot array lets the anonymous callback hand the answer back.
        Object[] answer = {null};
        flutter.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("com.pelnoro.service",
                new MethodCall(method, args), new MethodChannel.Result() {
                    public void success(Object result) { answer[0] = result; }
                    public void error(String code, String message, Object details) { answer[0] = code; }
                    public void notImplemented() { answer[0] = "notImplemented"; }
                });
        idle();
        return answer[0];
    }

    private static UserToken token() {
        return UserDataManager.get().getTokenData();
    }

    @Test
    public void homeHandsOverToFlutterWhichGetsUserInfo() throws Exception {
        // A fixed ANDROID_ID makes the udid reported to Dart predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2d9c0a1b3e4d67");
        signIn("13800138000");
        openHome();
        JSONObject info = new JSONObject((String) dart("getUserInfo", null));
        JSONObject user = info.getJSONObject("userInfo");
        assertEquals("13800138000", user.getString("mobile"));
        assertEquals(token().getAccessToken(), user.getString("accessToken"));
        assertEquals(token().getRefreshToken(), user.getString("refreshToken"));
        assertEquals(token().getWebToken(), user.getString("webToken"));
        JSONObject platform = info.getJSONObject("platform"), config = info.getJSONObject("config");
        // Version, env and udid are joined so that one assertion covers all three.
        assertEquals("1.0.0 2 5f2d9c0a1b3e4d67", platform.getString("version") + " " + platform.get("env") + " " + platform.get("udid"));
        assertEquals(AppConfig.getPrivacyUrl(), config.getString("privacyUrl"));
        assertEquals(AppConfig.getUserUrl(), config.getString("userUrl"));

        // A method the host does not handle answers notImplemented, not an error.
        assertEquals("notImplemented", dart("share", null));
        assertFalse(flutter.isFinishing());
        dart("close", null);
        assertTrue(flutter.isFinishing());
    }

    @Test
    public void refreshedTokensAreSentByTheNextRequest() throws Exception {
        signIn("13800138000");
        // Waits for a config request sent with an access token, so that sign-in has fully settled
        // before the refresh.
        await(() -> AppServer.requests("/common/getConfig").stream().anyMatch(r -> r.getHeader("accessToken") != null));
        openHome();
        // Dart renews the session itself, then hands the new tokens over.
        String body = "{\"refreshToken\":\"" + token().getRefreshToken() + "\"}";
        // The refresh goes straight to AppServer on its own client, so the app never calls
        // refreshToken and the count below stays at one.
        String reply = new OkHttpClient().newCall(new Request.Builder()
                .url("https://pm-app-jkb.healthsvc.example/account/refreshToken")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().body().string();
        JSONObject tokens = new JSONObject(reply).getJSONObject("data");
        // Handing the reply's data object to the host stores the new tokens in UserDataManager.
        dart("refreshToken", tokens);
        assertEquals(tokens.getString("webToken"), token().getWebToken());

        // A changed privacy URL shows when the reply to the forced sync has been applied.
        AppServer.config().put("privacy", "https://wx.healthsvc.example/v/renewed");
        AppConfig.syncFromHttp(true);
        await(() -> AppConfig.getPrivacyUrl().endsWith("renewed"));
        List<RecordedRequest> sent = AppServer.requests("/common/getConfig");
        // The newest config request carries the renewed access token.
        assertEquals(tokens.getString("accessToken"), sent.get(sent.size() - 1).getHeader("accessToken"));
        assertEquals(1, AppServer.requests("/account/refreshToken").size());
    }

    @Test
    public void openHostPageOpensWebPageOrLoginOrToasts() throws Exception {
        signIn("13800138000");
        openHome();
        // An empty map carries no url and is answered with a toast.
        dart("openHostPage", Map.of());
        assertEquals("链接不能为空", ShadowToast.getTextOfLatestToast());
        // A tel link starts no activity.
        dart("openHostPage", Map.of("url", "tel:10086"));
        assertNull(nextStartedActivity());

        // An https URL opens the web page with that URL as its extra, while Flutter stays open.
        dart("openHostPage", Map.of("url", "https://wx.healthsvc.example/v/page"));
        Intent web = nextStartedActivity();
        assertEquals(HealthyWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://wx.healthsvc.example/v/page", web.getStringExtra("url"));
        assertFalse(flutter.isFinishing());

        // The login link logs out: it clears the tokens, sets the login flag false, starts the SMS
        // login page and finishes Flutter.
        dart("openHostPage", Map.of("url", "uds://native/login/home"));
        assertNull(token());
        assertFalse(UserDataManager.get().getLoginLiveData().getValue());
        assertEquals(LoginSmsCodeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(flutter.isFinishing());
    }

    @Test
    public void webPageLoadsUrlWithTitleAndBackCloses() throws Exception {
        ARouter.getInstance().build("/Service/Web").withString("url", "https://wx.healthsvc.example/v/a")
                .withString("topBarTitle", "用户协议").navigation();
        HealthyWebActivity web = Robolectric.buildActivity(HealthyWebActivity.class, nextStartedActivity()).setup().get();
        assertEquals("https://wx.healthsvc.example/v/a",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_top_bar_title)).getText().toString());
        web.findViewById(R.id.btn_top_bar_back).performClick();
        assertTrue(web.isFinishing());
    }
}
