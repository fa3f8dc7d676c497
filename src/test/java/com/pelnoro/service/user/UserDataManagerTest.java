/*
 * Tests how UserDataManager keeps the session in the "user_sp" preferences. A signed-in session
 * survives restarts until logout. A token error clears the session but keeps the protocol
 * agreement. Setting a token restores login with one notification. User info without a mobile
 * number is not stored, and unreadable stored data is dropped on load.
 */
package com.pelnoro.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.user.data.UserInfo;
import com.pelnoro.service.user.data.UserToken;
import com.pelnoro.service.user.login.LoginSmsCodeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserDataManagerTest extends AppTestBase {

    private static SharedPreferences userSp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_sp", 0);
    }

    @Test
    public void sessionSurvivesRestartUntilLogout() throws Exception {
        UserInfo user = signIn("13600136000");
        UserDataManager.get().agreedProtocol();
        restartApp();
        UserDataManager manager = UserDataManager.get();
        assertTrue(manager.getLoginLiveData().getValue());
        assertEquals(user.userId, manager.getUserInfo().userId);
        assertEquals(user.accessToken, manager.getTokenData().getAccessToken());

        // Logout clears login, agreement, token and both stored keys, then starts the SMS login
        // page.
        manager.loginOut(RuntimeEnvironment.getApplication());
        assertFalse(manager.getLoginLiveData().getValue());
        assertFalse(manager.getIsAgreedProtocolLiveData().getValue());
        assertNull(manager.getTokenData());
        assertFalse(userSp().contains("key_token") || userSp().contains("key_user_info"));
        assertEquals(LoginSmsCodeActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tokenErrorKeepsAgreementAndRaisesFlag() throws Exception {
        UserInfo user = signIn("13600136000");
        UserDataManager manager = UserDataManager.get();
        manager.agreedProtocol();
        // Unlike logout, a token error keeps the agreement and raises the error flag.
        manager.tokenErrorHappen();
        assertTrue(manager.getErrorTokenLiveData().getValue());
        assertFalse(manager.getLoginLiveData().getValue());
        assertTrue(manager.getIsAgreedProtocolLiveData().getValue());
        assertNull(manager.getUserInfo());
        assertFalse(userSp().contains("key_token"));

        List<Boolean> logins = new ArrayList<>();
        manager.getLoginLiveData().observeForever(logins::add);
        UserToken token = new UserToken();
        token.setAccessToken(user.accessToken);
        token.setRefreshToken(user.refreshToken);
        manager.setTokenData(token);
        // Setting the same token twice notifies only once. The observer sees false on attach and
        // then a single true, and the error flag drops.
        manager.setTokenData(token);
        assertEquals(List.of(false, true), logins);
        assertFalse(manager.getErrorTokenLiveData().getValue());
    }

    @Test
    public void emptyMobileStoresNothingAndCorruptDataIsDropped() throws Exception {
        // This JSON has no mobile number, so neither the user info nor a token is stored.
        UserDataManager.get().setUserInfo(new UserInfo(new JSONObject().put("userId", "u1").put("accessToken", "a")));
        assertNull(UserDataManager.get().getTokenData());
        assertFalse(userSp().contains("key_user_info"));

        // Both values are unparseable JSON. After the restart nobody is logged in and both keys
        // have been removed.
        userSp().edit().putString("key_user_info", "{broken").putString("key_token", "[").commit();
        restartApp();
        assertFalse(UserDataManager.get().getLoginLiveData().getValue());
        assertFalse(userSp().contains("key_user_info") || userSp().contains("key_token"));
    }
}
