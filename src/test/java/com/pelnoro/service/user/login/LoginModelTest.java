/*
 * Exercises LoginModel's request methods against the AppServer test server, checking both what
 * each callback receives and the JSON body the server last got. The two shared callbacks and the
 * inline one all write into one AtomicReference. answer() waits for that reference to be non-null
 * and then empties it, so each request must be followed by exactly one answer() before the next
 * request is made. The second test logs in through WeChat, binds a mobile with a captcha code and
 * checks that the bound number is still there after restartApp.
 */
package com.pelnoro.service.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.http.response.CommonResponse;
import com.pelnoro.service.http.response.DataNetResponse;
import com.pelnoro.service.http.responseData.JsonObjectData;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.user.data.MobileGetData;
import com.pelnoro.service.user.data.UserInfo;
import com.pelnoro.service.user.data.WXUserInfo;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class LoginModelTest extends AppTestBase {
    private static final String MOBILE = "13700137000";
    /**
     * Holds either an error message or the success value. Null means nothing has arrived since the
     * last answer().
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    private final DataNetResponse<JsonObjectData> codeSent = new DataNetResponse<JsonObjectData>() {
        @Override
        public void errorResponse(int code, String errorMsg) {
            answer.set(errorMsg);
        }

        @Override
        public void dataResponse(int code, JsonObjectData data) {
            // A successful send is recorded as its errno, which the tests expect to be 0. A
            // failure records the message string instead, so the (int) casts in the tests would
            // throw and fail the test.
            answer.set(data.getErrno());
        }
    };

    private final CommonResponse<UserInfo> user = new CommonResponse<UserInfo>() {
        @Override
        public void errorResponse(int code, String errorMsg) {
            answer.set(errorMsg);
        }

        @Override
        public void dataResponse(int code, UserInfo data) {
            answer.set(data);
        }
    };

    /**
     * The caller chooses T through the unchecked cast. getAndSet(null) clears the slot, so the
     * next await can only pass on a fresh answer.
     */
    private <T> T answer() throws Exception {
        await(() -> answer.get() != null);
        return (T) answer.getAndSet(null);
    }

    /**
     * Reads the most recent request to path and throws IndexOutOfBoundsException if there is none
     * yet. It reads a clone of the body rather than the body itself, so the stored request is left
     * as it was for the repeated lastBody calls on the same path below.
     */
    private static JSONObject lastBody(String path) throws Exception {
        return new JSONObject(AppServer.requests(path).get(AppServer.requests(path).size() - 1).getBody().clone().readUtf8());
    }

    @Test
    public void captchasAndLogins() throws Exception {
        // The login captcha and the voice captcha both go to /util/sendCaptcha. The plain one is
        // told apart by usage "login" and the voice one by sendMethod "voice".
        LoginModel.requestSmsCode(MOBILE, codeSent);
        assertEquals(0, (int) answer());
        assertEquals("login", lastBody("/util/sendCaptcha").getString("usage"));
        LoginModel.requestVoiceSmsCode(MOBILE, codeSent);
        assertEquals(0, (int) answer());
        assertEquals("voice", lastBody("/util/sendCaptcha").getString("sendMethod"));

        // AppServer.inbox(MOBILE) supplies the code the server sent to that number. A code login
        // is sent with loginMode "2" and deviceType 1.
        LoginModel.loginBySmsCode(MOBILE, AppServer.inbox(MOBILE), user);
        assertEquals(MOBILE, this.<UserInfo>answer().mobile);
        assertEquals("2", lastBody("/user/login").getString("loginMode"));
        assertEquals(1, lastBody("/user/login").getInt("deviceType"));

        // "onekey-" plus the number is the token form that the OneKeyLoginManager stub reports for
        // an available number. The server maps it back to the mobile, and the request must also
        // carry a non-empty outId.
        LoginModel.requestMobileGet("onekey-" + MOBILE, new CommonResponse<MobileGetData>() {
            @Override
            public void errorResponse(int code, String errorMsg) {
                answer.set(errorMsg);
            }

            @Override
            public void dataResponse(int code, MobileGetData data) {
                answer.set(data.mobile);
            }
        });
        assertEquals(MOBILE, answer());
        assertEquals("onekey-" + MOBILE, lastBody("/user/getMobile").getString("channelToken"));
        assertFalse(lastBody("/user/getMobile").getString("outId").isEmpty());
        // Logging in with only the mobile, and no code, is sent as loginMode "1".
        LoginModel.login(MOBILE, user);
        assertEquals(MOBILE, this.<UserInfo>answer().mobile);
        assertEquals("1", lastBody("/user/login").getString("loginMode"));
    }

    @Test
    public void wechatLoginThenBindMobile() throws Exception {
        WXUserInfo wx = new WXUserInfo(new JSONObject().put("unionid", "un1").put("nickname", "小明")
                .put("sex", 1).put("headimgurl", "https://img.example/a.png"));
        LoginModel.loginByWechat(wx, user);
        UserInfo wechatUser = answer();
        assertEquals("1", lastBody("/account/loginWx").getString("sex"));
        assertEquals("https://img.example/a.png", lastBody("/account/loginWx").getString("headimg"));
        // Storing the WeChat user alone leaves the token data null. The later await relies on
        // that, because only the bind step fills the token.
        UserDataManager.get().setUserInfo(wechatUser);
        assertNull(UserDataManager.get().getTokenData());

        LoginModel.requestBindSmsCode(MOBILE, codeSent);
        assertEquals(0, (int) answer());
        assertEquals("bind", lastBody("/util/sendCaptcha").getString("usage"));
        // bindUserMobile takes no callback, so the test polls the stored token data instead of
        // calling answer().
        new LoginViewModel().bindUserMobile(MOBILE, AppServer.inbox(MOBILE));
        await(() -> UserDataManager.get().getTokenData() != null);
        assertEquals(wechatUser.userId, lastBody("/account/bindMobile").getString("userId"));
        assertEquals(MOBILE, UserDataManager.get().getUserInfo().mobile);
        // The bound mobile must be read back from storage after the simulated restart, not only
        // from memory.
        restartApp();
        assertEquals(MOBILE, UserDataManager.get().getUserInfo().mobile);
    }
}
