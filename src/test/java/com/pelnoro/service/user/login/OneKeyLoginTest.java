/*
 * Tests the one-key login path started by UserDataManager.toLoginView, using the
 * OneKeyLoginManager stub, whose setAvailableNumber decides whether the SDK reports success.
 * restartApp follows setAvailableNumber so that start-up runs with the number already available.
 * Besides the happy path, the tests check the auth page's privacy links and its SMS button, a
 * server error from /user/getChannel, and the fall-back to the SMS page when the auth page cannot
 * open.
 */
package com.pelnoro.service.user.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.R;
import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.home.MainActivity;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.UserDataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OneKeyLoginTest extends AppTestBase {
    private static final String MOBILE = "13900139000";

    private String startedClass() {
        return nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void oneKeyLoginOpensHome() throws Exception {
        OneKeyLoginManager.getInstance().setAvailableNumber(MOBILE);
        restartApp();
        UserDataManager.get().toLoginView(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // Success must both start MainActivity and set the login live data to true.
        assertTrue(UserDataManager.get().getLoginLiveData().getValue());
        assertEquals(MOBILE, UserDataManager.get().getUserInfo().mobile);

        // This is the config the app passed to setAuthThemeConfig. Action events (1, 1) and (1, 2)
        // open the user agreement and the privacy policy, matching the two privacy entries.
        ShanYanUIConfig config = OneKeyLoginManager.getInstance().getAuthThemeConfig();
        assertArrayEquals(new String[] {"用户协议", AppConfig.getUserUrl()}, config.getAppPrivacyOne());
        assertArrayEquals(new String[] {"隐私政策", AppConfig.getPrivacyUrl()}, config.getAppPrivacyTwo());
        OneKeyLoginManager.getInstance().getActionListener().ActionListner(1, 1, "");
        assertEquals(AppConfig.getUserUrl(), nextStartedActivity().getStringExtra("url"));
        OneKeyLoginManager.getInstance().getActionListener().ActionListner(1, 2, "");
        assertEquals(AppConfig.getPrivacyUrl(), nextStartedActivity().getStringExtra("url"));
        config.getRelativeCustomView().findViewById(R.id.btn_sms_code_login).performClick();
        assertEquals(LoginSmsCodeActivity.class.getName(), startedClass());
    }

    @Test
    public void serverErrorToasts() throws Exception {
        OneKeyLoginManager.getInstance().setAvailableNumber(MOBILE);
        restartApp();
        // A failure of /user/getChannel with code 1099 shows the server's message as a toast and
        // stores no user.
        AppServer.failWith("/user/getChannel", 1099, "运营商不可用");
        UserDataManager.get().toLoginView(RuntimeEnvironment.getApplication());
        await(() -> "运营商不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserDataManager.get().getUserInfo());
    }

    @Test
    public void authPageFailingFallsBackToSmsPageOnce() throws Exception {
        // The flag says available, but the stub has no number, so openLoginAuth reports 1031. The
        // app then clears the flag and opens the SMS page. The final assertNull proves it is
        // opened only once.
        UserDataManager.get().setOneKeyLoginAvailable(true);
        UserDataManager.get().toLoginView(RuntimeEnvironment.getApplication());
        assertFalse(UserDataManager.get().isOneKeyLoginAvailable());
        assertEquals(LoginSmsCodeActivity.class.getName(), startedClass());
        assertNull(nextStartedActivity());
    }
}
