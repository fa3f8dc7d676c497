/*
 * Drives the splash page. A failed version check shows a retry dialog: its positive button retries
 * and its negative button closes the splash. The agreement dialog's links and refusal paths are
 * then checked. Failures are set on AppServer before restartApp so that the launch check fails
 * too.
 */
package com.pelnoro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.constant.RouteKey;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.widget.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTestBase {

    /**
     * Restarts the app after setting the failure, builds the splash and waits for the CustomDialog
     * it shows.
     */
    private SplashActivity splashWithFailedCheck() throws Exception {
        AppServer.failWith("/common/checkVersion", 500, "服务器错误");
        restartApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络连接不稳定，请检查您的网络！", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("再试一次", ((TextView) dialog.findViewById(R.id.positive)).getText().toString());
        return splash;
    }

    @Test
    public void failedVersionCheckRetriesThenProceeds() throws Exception {
        SplashActivity splash = splashWithFailedCheck();
        // Once the failure is reset with code 0, the retry is expected to go through and reach the
        // agreement dialog.
        AppServer.failWith("/common/checkVersion", 0, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        await(() -> splash.getSupportFragmentManager().findFragmentByTag("ProtocolAndSecretDialog") != null);
        // Three checks in all, the last one being the retry.
        assertEquals(3, AppServer.requests("/common/checkVersion").size());
    }

    @Test
    public void failedVersionCheckOtherButtonClosesSplash() throws Exception {
        SplashActivity splash = splashWithFailedCheck();
        ShadowDialog.getLatestDialog().findViewById(R.id.negtive).performClick();
        assertTrue(splash.isFinishing());
    }

    /**
     * Builds a splash with a working check and finds the agreement dialog fragment by its tag.
     */
    private DialogFragment agreementDialog() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> splash.getSupportFragmentManager().findFragmentByTag("ProtocolAndSecretDialog") != null);
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("ProtocolAndSecretDialog");
    }

    @Test
    public void agreementLinksOpenTheWebPages() throws Exception {
        TextView content = agreementDialog().getDialog().findViewById(R.id.tv_content_3);
        Spanned text = (Spanned) content.getText();
        // The content holds two clickable spans: the user agreement first and the privacy policy
        // second.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        // The first link passes AppConfig's user-agreement URL as the url extra.
        assertEquals(AppConfig.getUserUrl(), nextStartedActivity().getStringExtra(RouteKey.KEY_URL));
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(content);
        assertEquals(HealthyWebActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeOrBackExits() throws Exception {
        DialogFragment dialog = agreementDialog();
        // A new task is set up before each exit path, so each check sees a task that is not yet
        // finished.
        ShadowAppTask task = appTask();
        // Back on the dialog exits the app by finishing and removing its task.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(task.isFinishedAndRemoved());
        task = appTask();
        dialog.getDialog().findViewById(R.id.tv_not_agree).performClick();
        assertTrue(task.isFinishedAndRemoved());
        // Declining stores isAgreedProtocol as false; the default of true makes a missing key fail
        // this check.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("healthy_sp", 0).getBoolean("isAgreedProtocol", true));
    }
}
