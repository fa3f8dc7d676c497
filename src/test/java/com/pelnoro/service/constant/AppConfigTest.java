/*
 * Checks AppConfig: values synced from /common/getConfig are served, kept in the "AppConfig"
 * preferences and read back after a restart. It also checks the built-in defaults when nothing is
 * stored, and that debug builds ignore the synced hosts. syncNewHost changes two server values and
 * waits for the sync, and assertServed compares every getter with a config snapshot.
 */
package com.pelnoro.service.constant;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.stub.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppConfigTest extends AppTestBase {
    private static final String API = "https://api.healthsvc.example";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0);
    }

    private static JSONObject syncNewHost() throws Exception {
        // Two server values are changed so that a successful sync can be seen in getHttpHost,
        // which the await below polls for.
        JSONObject c = AppServer.config().put("serviceUrl", API).put("simpleLoginUrl", "http://login.healthsvc.example");
        AppConfig.syncFromHttp(false);
        await(() -> AppConfig.getHttpHost().equals(API));
        // The config goes through a toString round trip so the copy doesn't follow later edits to
        // the server's config.
        return new JSONObject(c.toString());
    }

    private static void assertServed(JSONObject c) throws Exception {
        assertEquals(c.getString("privacy"), AppConfig.getPrivacyUrl());
        assertEquals(c.getString("user"), AppConfig.getUserUrl());
        assertEquals(c.getString("serviceUrl"), AppConfig.getHttpHost());
        assertEquals(c.getString("simpleLoginUrl"), AppConfig.getOneKeyLoginUrl());
        assertEquals(c.getString("wxpayCallbackUrl"), AppConfig.getWxpayCallbackUrl());
        assertEquals("com.tencent.mm", AppConfig.getWhiteList().get(0).apkPackageName);
    }

    @Test
    public void syncedConfigIsServedAndReadBackAfterRestart() throws Exception {
        JSONObject synced = syncNewHost();
        assertServed(synced);
        // After the restart the server is busy and has a new privacy URL. The old values must
        // still be served from storage.
        AppServer.failWith("/common/getConfig", 1, "忙");
        AppServer.config().put("privacy", "https://wx.healthsvc.example/v/new");
        restartApp();
        assertServed(synced);
        int sent = AppServer.requests("/common/getConfig").size();
        // Three or more further requests while the sync fails show that AppConfig keeps retrying.
        // Once the failure is lifted, the new privacy URL arrives.
        await(() -> AppServer.requests("/common/getConfig").size() > sent + 2);
        AppServer.failWith("/common/getConfig", 0, null);
        await(() -> AppConfig.getPrivacyUrl().endsWith("/new"));
    }

    @Test
    public void defaultsBeforeAnySync() throws Exception {
        prefs().edit().clear().commit();
        // Clearing the preferences and nulling sSelf makes AppConfig rebuild from nothing, so
        // every getter returns its built-in default.
        setStatic(AppConfig.class, "sSelf", null);
        assertEquals("https://wx.healthsvc.example/v/privacyPolicy", AppConfig.getPrivacyUrl());
        assertEquals("https://cms-frontend.healthsvc.example/home?id=3&type=1&channel=3", AppConfig.getUserUrl());
        assertEquals("https://pm-app-jkb.healthsvc.example", AppConfig.getHttpHost());
        assertEquals("http://outreach.autologin.module.healthsvc.example", AppConfig.getOneKeyLoginUrl());
        assertEquals("https://wx.healthsvc.example", AppConfig.getWxpayCallbackUrl());
        assertNull(AppConfig.getWhiteList());
    }

    @Test
    public void debugBuildUsesFixedHosts() throws Exception {
        syncNewHost();
        // With the debuggable flag set, the host and the wxpay callback fall back to the fixed
        // values even though API was synced.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("https://pm-app-jkb.healthsvc.example", AppConfig.getHttpHost());
        assertEquals("https://wx.healthsvc.example", AppConfig.getWxpayCallbackUrl());
    }
}
