// Stand-in for the ShanYan one-key login SDK (not served): only the members the app calls.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

/** Keeps only what tests read: the two privacy entries and the relative custom view. */
public class ShanYanUIConfig {
    private final String[] appPrivacyOne;
    private final String[] appPrivacyTwo;
    private final View relativeCustomView;

    private ShanYanUIConfig(Builder b) {
        appPrivacyOne = b.appPrivacyOne;
        appPrivacyTwo = b.appPrivacyTwo;
        relativeCustomView = b.relativeCustomView;
    }

    /** Returns {name, url}, or null if not set. */
    public String[] getAppPrivacyOne() { return appPrivacyOne; }
    public String[] getAppPrivacyTwo() { return appPrivacyTwo; }
    public View getRelativeCustomView() { return relativeCustomView; }

    public static class Builder {
        private String[] appPrivacyOne;
        private String[] appPrivacyTwo;
        private View relativeCustomView;

        public Builder setAppPrivacyOne(String name, String url) { appPrivacyOne = new String[]{name, url}; return this; }
        public Builder setAppPrivacyTwo(String name, String url) { appPrivacyTwo = new String[]{name, url}; return this; }
        /**
         * This stub keeps only the view and drops its placement arguments and the click handler f.
         * In the SDK, f is called when the custom view is tapped on the authorization page.
         */
        public Builder setRelativeCustomView(View v, boolean a, int b, int c, int d, int e,
                ShanYanCustomInterface f) { relativeCustomView = v; return this; }
        /**
         * These setters, down to setPrivacyCustomToast, ignore their arguments in this stub. In
         * the SDK they style the authorization page, but here a built config keeps only the two
         * privacy entries and the custom view.
         */
        public Builder setStatusBarColor(int a) { return this; }
        public Builder setLightColor(boolean a) { return this; }
        public Builder setVirtualKeyTransparent(boolean a) { return this; }
        public Builder setAuthBGImgPath(Drawable a) { return this; }
        public Builder setAuthNavHidden(boolean a) { return this; }
        public Builder setAuthNavTransparent(boolean a) { return this; }
        public Builder setNavReturnImgHidden(boolean a) { return this; }
        public Builder setFullScreen(boolean a) { return this; }
        public Builder setLogoImgPath(Drawable a) { return this; }
        public Builder setLogoWidth(int a) { return this; }
        public Builder setLogoHeight(int a) { return this; }
        public Builder setLogoOffsetY(int a) { return this; }
        public Builder setLogoHidden(boolean a) { return this; }
        public Builder setNumberColor(int a) { return this; }
        public Builder setNumberSize(int a) { return this; }
        public Builder setNumFieldOffsetY(int a) { return this; }
        public Builder setLogBtnText(String a) { return this; }
        public Builder setLogBtnTextColor(int a) { return this; }
        public Builder setLogBtnImgPath(Drawable a) { return this; }
        public Builder setLogBtnTextSize(int a) { return this; }
        public Builder setLogBtnHeight(int a) { return this; }
        public Builder setLogBtnWidth(int a) { return this; }
        public Builder setLogBtnOffsetY(int a) { return this; }
        public Builder setSloganOffsetY(int a) { return this; }
        public Builder setShanYanSloganHidden(boolean a) { return this; }
        public Builder setPrivacySmhHidden(boolean a) { return this; }
        public Builder setPrivacyTextSize(int a) { return this; }
        public Builder setAppPrivacyColor(int a, int b) { return this; }
        public Builder setPrivacyOffsetBottomY(int a) { return this; }
        public Builder setCheckBoxHidden(boolean a) { return this; }
        public Builder setCheckedImgPath(Drawable a) { return this; }
        public Builder setUncheckedImgPath(Drawable a) { return this; }
        public Builder setPrivacyState(boolean a) { return this; }
        public Builder setPrivacyText(String a, String b, String c, String d, String e) { return this; }
        public Builder setPrivacyNameUnderline(boolean a) { return this; }
        public Builder setPrivacyCustomToast(Toast a) { return this; }

        public ShanYanUIConfig build() { return new ShanYanUIConfig(this); }
    }
}
