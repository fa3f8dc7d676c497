/*
 * Configures the one-key login SDK's authorization page once per process. It builds a
 * ShanYanUIConfig from app resources and AppConfig URLs, installs it with OneKeyLoginManager, and
 * registers an action listener that opens the agreement pages through the in-app web route. A
 * static flag stops repeated initOneKeyLoginUI calls from reapplying the setup, and
 * reInitOneKeyLoginUI clears that flag to force a rebuild. The page also carries an inflated
 * custom view whose button routes to the SMS-code login screen.
 */
package com.pelnoro.service.user.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.R;
import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.widget.CustomToast;

/**
 * @Desc: 一键登录
 */
public class OneKeyLoginUtil {

    /**
     * Process-wide guard. It is set only after both the theme and the listener are installed, and
     * only reInitOneKeyLoginUI clears it.
     */
    private static boolean hasInit;

    /**
     * 一键登录初始化
     */
    public static void initOneKeyLoginUI(Context context) {
        if (!hasInit) {
            OneKeyLoginManager.getInstance().setAuthThemeConfig(getShanYanUIConfig(context), null);
            OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
                @Override
                public void ActionListner(int eventCode, int widgetCode, String msg) {
                    // Only event code 1 is handled. Widget code 1 opens the user agreement URL and
                    // widget code 2 the privacy policy URL, both through the /Service/Web route
                    // with the URL as the url extra; any other code is ignored.
                    if (eventCode == 1) {
                        if (widgetCode == 1) {
                            ARouter.getInstance().build("/Service/Web")
                                    .withString("url", AppConfig.getUserUrl())
                                    .navigation();
                        } else if (widgetCode == 2) {
                            ARouter.getInstance().build("/Service/Web")
                                    .withString("url", AppConfig.getPrivacyUrl())
                                    .navigation();
                        }
                    }
                }
            });
            hasInit = true;
        }
    }

    public static void reInitOneKeyLoginUI(Context context){
        // Clearing the flag first makes the following call build the config again from the given
        // context and set the listener again.
        hasInit = false;
        initOneKeyLoginUI(context);
    }

    /**
     * Builds a new config on each call and reads colors and drawables from the given context, so
     * that context's resources decide the look.
     */
    private static ShanYanUIConfig getShanYanUIConfig(Context context) {
        ShanYanUIConfig.Builder uiConfig = new ShanYanUIConfig.Builder();
        Resources resources = context.getResources();
        //导航栏设置
        uiConfig.setStatusBarColor(resources.getColor(R.color.white));//设置状态栏颜色
        uiConfig.setLightColor(false);//设置状态栏深色浅色字体模式
        uiConfig.setVirtualKeyTransparent(true);//设置是否沉浸式虚拟键
        //授权页面相关设置
        uiConfig.setAuthBGImgPath(resources.getDrawable(R.mipmap.bg_one_key_login));//设置授权页面的背景
        uiConfig.setAuthNavHidden(true);//是否隐藏导航（左上角返回 标题  底部下划线全部隐藏）
        uiConfig.setAuthNavTransparent(true);//导航栏透明
        uiConfig.setNavReturnImgHidden(true);//隐藏授权页面导航栏的返回按钮
        uiConfig.setFullScreen(true);//是否隐藏状态栏
        //logo图标设置
        uiConfig.setLogoImgPath(resources.getDrawable(R.mipmap.logo_one_key_login));//设置logo图标路径
        // The vertical offsets below stack the page from the top: logo at 140, phone number at
        // 264, login button at 316 and carrier slogan at 370.
        uiConfig.setLogoWidth(136);//LOGO宽度 dp
        uiConfig.setLogoHeight(43);//LOGO高度 dp
        uiConfig.setLogoOffsetY(140);//距离状态栏顶部距离
        //设置手机号文本
        uiConfig.setLogoHidden(false);//是否隐藏logo
        uiConfig.setNumberColor(resources.getColor(R.color.text_color_black));//字体色值
        uiConfig.setNumberSize(18);//字号大小 sp
        uiConfig.setNumFieldOffsetY(264);
        //登录按钮文本相关
        uiConfig.setLogBtnText("本机号码一键登录");//文本
        uiConfig.setLogBtnTextColor(resources.getColor(R.color.white));//文本颜色
        uiConfig.setLogBtnImgPath(context.getDrawable(R.drawable.btn_green));//选择器
        uiConfig.setLogBtnTextSize(18);//登录按钮文字字号 sp
        uiConfig.setLogBtnHeight(44);//设置登录按钮高度 dp
        uiConfig.setLogBtnWidth(300);//设置登录按钮宽度
        uiConfig.setLogBtnOffsetY(316);//设置登录按钮距离状态栏的距离
        uiConfig.setSloganOffsetY(370);//设置运营商文字在授权页中的位置
        uiConfig.setShanYanSloganHidden(true);//是否隐藏闪验slogan
        //隐私栏
        uiConfig.setAppPrivacyOne("用户协议", AppConfig.getUserUrl());
        uiConfig.setAppPrivacyTwo("隐私政策", AppConfig.getPrivacyUrl());
        uiConfig.setPrivacySmhHidden(false);//是否隐藏闪验协议
        uiConfig.setPrivacyTextSize(12);//隐私栏文字大小 sp
        uiConfig.setAppPrivacyColor(resources.getColor(R.color.text_color_gray1), resources.getColor(R.color.green));//隐私栏 一、二级协议颜色
        uiConfig.setPrivacyOffsetBottomY(20);//隐私栏距离底部距离 单位:dp
        //CheckBox相关
        uiConfig.setCheckBoxHidden(false);//是否隐藏CheckBox
        uiConfig.setCheckedImgPath(context.getDrawable(R.mipmap.checkbox_select_checked));//设置CheckBox默认选中图片
        uiConfig.setUncheckedImgPath(context.getDrawable(R.mipmap.checkbox_select_normal));//设置CheckBox未勾选时的图片
        // The agreement checkbox starts unchecked.
        uiConfig.setPrivacyState(false);//设置协议勾选框默认状态
        //隐私协议前缀后缀文字自定义
        uiConfig.setPrivacyText("您已阅读并同意", "和", "以及", "", "");
        //设置隐私条款名称是否显示下划线
        uiConfig.setPrivacyNameUnderline(false);
        // The toast is built from the application object, not from the passed context.
        uiConfig.setPrivacyCustomToast(CustomToast.getToast(HealthyServiceApplication.Companion.get()));

        //自定义控件：验证码登录入口
        View bottomBar = LayoutInflater.from(context).inflate(R.layout.layout_other_login, null, false);
        View btn_other_login = bottomBar.findViewById(R.id.btn_sms_code_login);
        btn_other_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/Service/Login/Code").navigation();
            }
        });
        uiConfig.setRelativeCustomView(bottomBar, false, 0, 0, 0, 20, null);
        return uiConfig.build();
    }


}
