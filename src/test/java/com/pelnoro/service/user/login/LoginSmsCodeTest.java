/*
 * Robolectric tests of LoginSmsCodeActivity, built afresh before each test and driven through its
 * views by id. Each test checks the toasts shown, the activities started and the requests
 * AppServer received. The tests cover the order of the input checks, the resend countdown on the
 * code button, sending a voice code through a dialog, the two protocol links, and what closing and
 * going back do depending on whether one-key login is available.
 */
package com.pelnoro.service.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.HealthyWebActivity;
import com.pelnoro.service.R;
import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.home.MainActivity;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.UserDataManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginSmsCodeTest extends AppTestBase {
    private static final String MOBILE = "13800138000";
    private LoginSmsCodeActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LoginSmsCodeActivity.class).setup().get();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Each poll advances the main looper's clock by 100 ms. That lets callbacks posted from a
     * finished request run and show their toast before the text is compared.
     */
    private void awaitToast(String text) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void smsCodeLogin() throws Exception {
        // Ten digits, one short of the 11-digit MOBILE, are rejected with a toast at once, before
        // any request.
        view(R.id.et_cellphone_input).setText("1380013800");
        view(R.id.btn_get_sms_code).performClick();
        assertEquals("格式有误，请您输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        view(R.id.et_cellphone_input).setText(MOBILE);
        view(R.id.btn_get_sms_code).performClick();
        awaitToast("验证码已成功发送");
        // Straight after a successful send the button reads "59s…", so the countdown starts from
        // 59 seconds.
        assertEquals("59s重新获取", view(R.id.btn_get_sms_code).getText().toString());
        // Pressing done on the phone field must not send a second captcha, so the server still
        // counts one request.
        view(R.id.et_cellphone_input).onEditorAction(EditorInfo.IME_ACTION_DONE);
        drainRequests();
        assertEquals(1, AppServer.requests("/util/sendCaptcha").size());
        // After 59 more seconds on the looper clock the countdown has ended, and the button shows
        // its normal text and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", view(R.id.btn_get_sms_code).getText().toString());
        assertTrue(view(R.id.btn_get_sms_code).isEnabled());

        // "123" is rejected locally as a malformed code, even before the agreement check. The real
        // code then passes that check and stops at the unchecked agreement instead.
        view(R.id.et_sms_code_input).setText("123");
        view(R.id.btn_login).performClick();
        assertEquals("验证码有误，请重新输入", ShadowToast.getTextOfLatestToast());
        view(R.id.et_sms_code_input).setText(AppServer.inbox(MOBILE));
        view(R.id.btn_login).performClick();
        assertEquals("请先勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(R.id.protocol_btn)).setChecked(true);
        // Picks a four-digit code that is sure to differ from the one sent: "1111" if the inbox
        // holds "0000", else "0000". This makes the server itself answer with the wrong-code
        // toast.
        view(R.id.et_sms_code_input).setText("0000".equals(AppServer.inbox(MOBILE)) ? "1111" : "0000");
        view(R.id.btn_login).performClick();
        awaitToast("验证码错误");

        view(R.id.et_sms_code_input).setText(AppServer.inbox(MOBILE));
        view(R.id.btn_login).performClick();
        // A successful login finishes this activity and starts MainActivity. The stored user's
        // accessToken must equal the stored token data's.
        await(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(MOBILE, UserDataManager.get().getUserInfo().mobile);
        assertEquals(UserDataManager.get().getTokenData().getAccessToken(), UserDataManager.get().getUserInfo().accessToken);
    }

    @Test
    public void voiceCodeClearAndLinks() throws Exception {
        view(R.id.et_cellphone_input).setText(MOBILE);
        // The cannot-get-code button opens a dialog, and its positive button sends the voice code.
        // The first request's body is read directly because only one captcha request is made in
        // this test.
        view(R.id.btn_cannot_got_sms_code).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        awaitToast("语音验证码已成功发送");
        JSONObject body = new JSONObject(AppServer.requests("/util/sendCaptcha").get(0).getBody().readUtf8());
        assertEquals("voice", body.getString("sendMethod"));
        drainRequests();
        // Sending a voice code starts no countdown on the SMS button, so it stays enabled.
        assertTrue(view(R.id.btn_get_sms_code).isEnabled());

        view(R.id.btn_clean_cellphone_input).performClick();
        assertEquals("", view(R.id.et_cellphone_input).getText().toString());

        // The protocol text carries clickable spans in order. The first opens the user agreement
        // URL and the second the privacy URL, each passed as the "url" extra of the started
        // activity.
        Spanned protocol = (Spanned) view(R.id.tv_protocol).getText();
        ClickableSpan[] links = protocol.getSpans(0, protocol.length(), ClickableSpan.class);
        links[0].onClick(view(R.id.tv_protocol));
        assertEquals(AppConfig.getUserUrl(), nextStartedActivity().getStringExtra("url"));
        links[1].onClick(view(R.id.tv_protocol));
        assertEquals(AppConfig.getPrivacyUrl(), nextStartedActivity().getStringExtra("url"));
        view(R.id.btn_close_login).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeAndBack() throws Exception {
        // The close button starts out invisible. While one-key login is unavailable, back finishes
        // and removes the whole task. Once it is marked available, back only finishes this
        // activity.
        assertEquals(android.view.View.INVISIBLE, view(R.id.btn_close_login).getVisibility());
        org.robolectric.shadows.ShadowAppTask task = appTask();
        activity.onBackPressed();
        assertTrue(task.isFinishedAndRemoved());
        UserDataManager.get().setOneKeyLoginAvailable(true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
