/*
 * Checks what application start-up leaves behind once the launch config sync has landed. It covers
 * the channel, the device id, the version and the files subfolder, and that one-key login is off.
 * It also covers the version check reporting no update and the served privacy URL kept in the
 * AppConfig preferences.
 */
package com.pelnoro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.SettingManager;
import com.pelnoro.service.user.UserDataManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

    @Test
    public void onCreateStartsEverything() throws Exception {
        HealthyServiceApplication app = HealthyServiceApplication.Companion.get();
        assertEquals("oppo", app.getChannel());
        assertNotNull(app.getDeviceUUid());
        assertEquals("1.0.0", app.getAppVersionName());
        assertTrue(new File(app.getFilesDir(), "mmkv").isDirectory());
        assertFalse(UserDataManager.get().isOneKeyLoginAvailable());
        // The version check answers asynchronously, so the test waits for its LiveData to be set.
        await(() -> SettingManager.get().getNewVersionLiveData().getValue() != null);
        assertFalse(SettingManager.get().getNewVersionLiveData().getValue().hasNewVersion());
        assertEquals(AppServer.config().getString("privacy"),
                RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).getString("privacy", null));
    }
}
