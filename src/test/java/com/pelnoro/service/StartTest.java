/*
 * Drives SplashActivity as Android launches it and checks where the start leads. A logged-out user
 * must agree in the protocol dialog and is then sent to SMS login after the splash delay. A stored
 * session goes to MainActivity instead. Both tests rely on the AppTestBase helpers (await, idle,
 * nextStartedActivity, signIn, restartApp) and on AppServer, which records every request and can
 * be told to fail an endpoint.
 */
package com.pelnoro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.home.MainActivity;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.SettingManager;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.user.login.LoginSmsCodeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: the app as Android launches it, against the server stand-in.
 */
public class StartTest extends AppTestBase {

    @Test
    public void loggedOutAgreesThenGetsTheLoginPage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog is added asynchronously after setup, so the test polls for its tag instead of
        // looking it up at once.
        await(() -> splash.getSupportFragmentManager().findFragmentByTag("ProtocolAndSecretDialog") != null);
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("ProtocolAndSecretDialog");
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.tv_agree).performClick();
        idle();
        assertTrue(UserDataManager.get().getIsAgreedProtocolLiveData().getValue());
        assertFalse(dialog.isAdded());

        // Navigation is timed on the main looper's clock: nothing has started after 2900 ms of
        // idle time, but the login page has started by 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = nextStartedActivity();
        assertEquals(LoginSmsCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The config sync and the version check are sent during the start even with no session.
        assertFalse(AppServer.requests("/common/getConfig").isEmpty());
        assertFalse(AppServer.requests("/common/checkVersion").isEmpty());
    }

    @Test
    public void storedSessionOpensHomeAndSyncedConfigIsReadBack() throws Exception {
        signIn("13800138000");
        String synced = AppConfig.getPrivacyUrl();
        assertEquals(AppServer.config().getString("privacy"), synced);
        // A failing sync on restart must not lose the privacy URL synced before, so the value read
        // back has to come from storage.
        AppServer.failWith("/common/getConfig", 500, "服务器错误");
        restartApp();
        assertEquals(synced, AppConfig.getPrivacyUrl());
        // Code 0 with a null message lifts the injected failure, as AppConfigTest also relies on,
        // so later config requests succeed again.
        AppServer.failWith("/common/getConfig", 0, null);
        assertTrue(UserDataManager.get().getLoginLiveData().getValue());
        // The splash is built only once the version check has answered.
        await(() -> SettingManager.get().getNewVersionLiveData().getValue() != null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
