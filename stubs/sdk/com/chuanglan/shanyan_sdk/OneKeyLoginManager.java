// Stand-in for the ShanYan one-key login SDK (not served): only the members the app calls.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/** Unavailable (codes 1023/1031) until a test calls setAvailableNumber; listeners run synchronously. */
public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private String availableNumber;
    private ShanYanUIConfig authThemeConfig;
    private ActionListener actionListener;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: a number makes one-key login available for it; null makes it unavailable. */
    public void setAvailableNumber(String mobile) {
        availableNumber = mobile;
    }

    public void init(Context context, String appId, InitListener listener) {
        listener.getInitStatus(code(), "init");
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        listener.getPhoneInfoStatus(code(), "phone info");
    }

    /**
     * In this stub the login result arrives at once, right after the open status. In the SDK,
     * openLoginAuth shows an authorization page, and the login listener is only called after the
     * user acts on it.
     */
    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        String mobile = availableNumber;
        if (mobile == null) {
            openListener.getOpenLoginAuthStatus(1031, "unavailable");
            return;
        }
        openListener.getOpenLoginAuthStatus(1000, "opened");
        loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"onekey-" + mobile + "\"}");
    }

    private int code() {
        return availableNumber != null ? 1022 : 1023;
    }

    public void setLoadingVisibility(boolean visible) { }
    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) { authThemeConfig = portrait; }
    public ShanYanUIConfig getAuthThemeConfig() { return authThemeConfig; }
    public void setActionListener(ActionListener listener) { actionListener = listener; }
    public ActionListener getActionListener() { return actionListener; }
    public void finishAuthActivity() { }
}
