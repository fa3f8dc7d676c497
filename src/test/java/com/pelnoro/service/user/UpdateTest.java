/*
 * Covers the new-version flow. The version check result is kept in SettingManager and shown as
 * NewVersionDialog on the splash, for both optional and forced updates. The forced path covers the
 * storage permission, a failed and resumed download, and install via the unknown-sources setting.
 * NewVersionData's comparison and force flag are checked too. splashWithNewVersion sets the
 * server's version, restarts, waits for the check, builds the splash and keeps the dialog's view
 * for the text and click helpers.
 */
package com.pelnoro.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.R;
import com.pelnoro.service.SplashActivity;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.data.NewVersionData;
import com.pelnoro.service.user.widget.NewVersionDialog;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UpdateTest extends AppTestBase {

    private SplashActivity splash;
    private View dialogView;

    private void splashWithNewVersion(String force) throws Exception {
        // Force is sent as a string: "0" means optional and "1" means forced.
        AppServer.version().put("version", "v1.2.0").put("force", force).put("description", "修复问题");
        restartApp();
        await(() -> SettingManager.get().getNewVersionLiveData().getValue() != null);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        dialogView = ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("NewVersionDialog")).getView();
        assertEquals("发现新版本 v1.2.0", text(R.id.tv_new_ver_title));
        assertEquals("修复问题", text(R.id.tv_new_ver_content));
    }

    private String text(int id) {
        return ((TextView) dialogView.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        dialogView.findViewById(id).performClick();
        idle();
    }

    @Test
    public void optionalUpdateCanBeIgnored() throws Exception {
        splashWithNewVersion("0");
        click(R.id.negtive);
        // Ignoring an optional update lets the start go on to the protocol dialog.
        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("ProtocolAndSecretDialog") != null);
    }

    @Test
    public void forcedUpdateAsksForStorageThenDownloadsAndInstalls() throws Exception {
        splashWithNewVersion("1");
        // A forced update hides the ignore button.
        assertNotEquals(View.VISIBLE, dialogView.findViewById(R.id.negtive).getVisibility());

        // Without the storage permission, the first click opens a "notify" child dialog.
        // Confirming it requests WRITE_EXTERNAL_STORAGE.
        click(R.id.positive);
        DialogFragment notify = (DialogFragment) ((DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag("NewVersionDialog")).getChildFragmentManager().findFragmentByTag("notify");
        notify.getView().findViewById(R.id.positive).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted but downloads failing, the button turns into resume and the
        // title reports the download as unfinished.
        AppServer.setDownloadsFailing(true);
        click(R.id.positive);
        await(() -> text(R.id.positive).equals("继续下载"));
        assertEquals("v1.2.0下载未完成", text(R.id.tv_new_ver_title));

        AppServer.setDownloadsFailing(false);
        // This click isn't followed by idle, so the title can be read in its downloading state
        // before the download ends.
        dialogView.findViewById(R.id.positive).performClick();
        assertEquals("正在下载更新，请耐心等待", text(R.id.tv_new_ver_title));
        await(() -> text(R.id.positive).equals("立即安装"));
        // 2097152 bytes is 2 × 1024 × 1024, shown as "2M/2M".
        assertEquals("2M/2M", text(R.id.tv_download_size));
        File apk = new File(SettingManager.get().getNewVerApk());
        assertEquals(2097152, apk.length());

        // Package installs aren't allowed yet, so the first install click opens the
        // unknown-sources settings page.
        click(R.id.positive);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // The expected install intent carries a FileProvider URI and the APK MIME type. A resolver
        // is registered for it, and installs are allowed, so the next click starts an activity
        // with that URI.
        Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(splash,
                "com.pelnoro.service.fileprovider", apk), "application/vnd.android.package-archive");
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new android.content.pm.ActivityInfo();
        installer.activityInfo.packageName = "installer";
        installer.activityInfo.name = "Installer";
        shadowOf(splash.getPackageManager()).addResolveInfoForIntent(install, installer);
        shadowOf(splash.getPackageManager()).setCanRequestPackageInstalls(true);
        click(R.id.positive);
        assertEquals(install.getData(), shadowOf(splash).getNextStartedActivity().getData());
    }

    @Test
    public void newVersionIsKeptAndDownloadedOnce() throws Exception {
        AppServer.version().put("version", "v1.2.1").put("appSize", "3000");
        restartApp();
        await(() -> SettingManager.get().hasNewVersion());
        AppServer.failWith("/common/checkVersion", 500, "服务器错误");
        // The second check fails, yet the earlier result survives the restart, so SettingManager
        // must have stored it.
        restartApp();
        assertEquals("v1.2.1", SettingManager.get().getNewVersionLiveData().getValue().version);

        SettingManager.get().setDownloadBackground(true);
        SettingManager.get().startDownloadNewVersion();
        // Starting twice still sends one download request.
        SettingManager.get().startDownloadNewVersion();
        // The test waits for status 3, at which progress reads 100 and the pop-up-after-download
        // flag is set.
        await(() -> Integer.valueOf(3).equals(SettingManager.get().getNewVerDownloadStatus().getValue()));
        assertEquals(100, (int) SettingManager.get().getNewVerDownloadProgress().getValue());
        assertTrue(SettingManager.get().getPopUpdateAfterDownFinishLiveData().getValue());
        assertEquals(1, AppServer.requests("/download/app.apk").size());

        restartApp();
        // After a restart the finished file is reused: status 3 is reported at once and no new
        // request is sent.
        SettingManager.get().startDownloadNewVersion();
        assertEquals(3, (int) SettingManager.get().getNewVerDownloadStatus().getValue());
        assertEquals(1, AppServer.requests("/download/app.apk").size());
    }

    @Test
    public void versionsCompareSectionBySectionAsNumbers() throws Exception {
        // With the app at 0.1.9, sections compare as numbers after the "v". 12 beats 9, a trailing
        // .0 is not newer, a trailing .1 is newer, 0.0.99 loses on its second section, and "v1"
        // wins on its first.
        setField(HealthyServiceApplication.Companion.get(), "appVersionName", "0.1.9");
        assertTrue(version("v0.1.12", null).hasNewVersion());
        assertFalse(version("v0.1.9", null).hasNewVersion());
        assertFalse(version("v0.1.9.0", null).hasNewVersion());
        assertTrue(version("v0.1.9.1", null).hasNewVersion());
        assertFalse(version("v0.0.99", null).hasNewVersion());
        assertTrue(version("v1", null).hasNewVersion());
        // Only "1" forces the update. "0" or an absent key does not.
        assertTrue(version("v1", "1").isForceUpdate());
        assertFalse(version("v1", "0").isForceUpdate());
        assertFalse(version("v1", null).isForceUpdate());
    }

    private static NewVersionData version(String version, String force) throws Exception {
        return new NewVersionData(new JSONObject().put("version", version).putOpt("force", force));
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField only searches the object's own class, so the field must be declared
        // there and not in a superclass.
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
