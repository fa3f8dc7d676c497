/*
 * Runs the splash screen: it waits for the new-version check, then on login state, then on
 * protocol agreement, then routes to the home or login page. Each LiveData result either shows a
 * dialog or posts a message to the handler. Navigation messages are delayed three seconds and
 * handled in handleMessage, which then finishes this activity. A failed version check shows a
 * retry dialog that runs the check again.
 */
package com.pelnoro.service

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Message

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.umeng.commonsdk.UMConfigure
import com.pelnoro.appframework.LayoutInject
import com.pelnoro.appframework.util.AppUtil
import com.pelnoro.service.base.FullScreenActivity
import com.pelnoro.service.user.SettingManager
import com.pelnoro.service.user.UserDataManager
import com.pelnoro.service.user.widget.NewProtocolAndSecretDialog
import com.pelnoro.service.user.widget.NewVersionDialog
import com.pelnoro.service.widget.CustomDialog

/**
 * 启动欢迎页面
 */
@LayoutInject(R.layout.activity_splash)
class SplashActivity : FullScreenActivity<SplashViewModel>() {

    /**
     * The handler message codes that handleMessage switches on.
     */
    private val MSG_TO_HEALTHY_HOME = 1
    private val MSG_TO_LOGIN_HOME = 2
    private val MSG_NET_ERROR = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clears the earlier one-key-login result and fetches phone info before the base
        // activity's onCreate runs.
        UserDataManager.get().resetOpenOneKeyLoginReturn()
        UserDataManager.get().pregetPhoneInfo()
        super.onCreate(savedInstanceState)
    }

    override fun handleMessage(msg: Message?) {
        when (msg!!.what) {
            MSG_TO_HEALTHY_HOME -> {//首页
                ARouter.getInstance().build("/Service/Home").navigation()
                this.finish()
            }
            MSG_TO_LOGIN_HOME -> {//登录页
                UserDataManager.get().toLoginView(this.baseContext)
                finish()
            }
            MSG_NET_ERROR -> {
                val dialog = CustomDialog(this)
                dialog.setTitle("网络连接不稳定，请检查您的网络！")
                    .setPositive("再试一次")
                    .setOnBtnClickListener(object : CustomDialog.OnBtnClickListener {
                        override fun onPositiveClick() {
                            dialog.dismiss()
                            // Runs the version check again; its new result reaches the observer in
                            // initViewObservers once more.
                            SettingManager.get().checkNewVersion()
                        }

                        override fun onNegtiveClick() {
                            dialog.dismiss()
                            this@SplashActivity.finish()
                        }
                    })
                dialog.setCancelable(false)
                dialog.show()
            }
        }
    }


    override fun initViewObservers() {
        //观察新版本检查结果
        SettingManager.get().getNewVersionLiveData().observe(this, {
            // Cleared first so an ignore choice from an earlier run does not skip the
            // optional-update dialog.
            UserDataManager.get().cleanIgnore()
            if (it == null) {
                handler.sendEmptyMessage(MSG_NET_ERROR)
            } else if (it.hasNewVersion() && !it.isForceUpdate()) {
                val newVersionDialog = NewVersionDialog()
                newVersionDialog.show(supportFragmentManager, "NewVersionDialog")
                //判断是否忽略更新
                UserDataManager.get().getIsIgnoreUpdateLiveData().observe(this, Observer {
                    // Only an explicit true (update ignored) continues to the login check.
                    if (it!=null&&it) {
                        loginObserve()
                    }
                })
            } else if (it.hasNewVersion() && it.isForceUpdate()) {
                val newVersionDialog = NewVersionDialog()
                newVersionDialog.show(supportFragmentManager, "NewVersionDialog")
            } else {
                loginObserve()
            }
        })

    }

    private fun loginObserve() {
        val manager = UserDataManager.get()

        manager.getLoginLiveData().observe(this, {
            if (it != null) {
                if (it) {
                    //登录存在，进入首页
                    handler.removeMessages(MSG_TO_HEALTHY_HOME)
                    handler.sendEmptyMessageDelayed(MSG_TO_HEALTHY_HOME, 3000)
                    initUmeng()
                } else {
                    //无登录态
                    //展示协议弹窗
                    UserDataManager.get().cleanProtocol()
                    val dlg = NewProtocolAndSecretDialog()

                    dlg.show(supportFragmentManager, "ProtocolAndSecretDialog")
                    manager.getIsAgreedProtocolLiveData().observe(this, {
                        //同意协议获取登录状态
                        if (it != null && it) {
                            // Umeng is fully set up only once login exists or the protocol is
                            // accepted.
                            initUmeng()
                            // Each true agreement value adds a further login observer;
                            // removeMessages keeps a single pending navigation.
                            manager.getLoginLiveData().observe(this, {
                                when (it) {
                                    true -> {
                                        handler.removeMessages(MSG_TO_HEALTHY_HOME)
                                        handler.sendEmptyMessageDelayed(MSG_TO_HEALTHY_HOME, 3000)
                                    }
                                    false -> {
                                        handler.removeMessages(MSG_TO_LOGIN_HOME)
                                        handler.sendEmptyMessageDelayed(MSG_TO_LOGIN_HOME, 3000)
                                    }
                                    else -> {
                                    }
                                }
                            })
                        }
                    })
                }
            }
        })
    }

    /**
     * Completes the umeng setup begun by UMConfigure.preInit in the application, reading the
     * channel, key and message secret from manifest metadata.
     */
    private fun initUmeng() {
        val channel =
            AppUtil.getAppMetaData(HealthyServiceApplication.get(), "APK_CHANNEL")
        val appkey =
            AppUtil.getAppMetaData(HealthyServiceApplication.get(), "UMSDK_KEY")
        val secret =
            AppUtil.getAppMetaData(HealthyServiceApplication.get(), "UMENG_MESSAGE_SECRET")
        UMConfigure.init(
            HealthyServiceApplication.get(),
            appkey,
            "${channel}release",
            UMConfigure.DEVICE_TYPE_PHONE,
            secret
        )
        if (isDebug()) {
            UMConfigure.setLogEnabled(true)
        }
    }

    /**
     * Same debuggable-flag test as HealthyServiceApplication.isDebug.
     */
    private fun isDebug() =

        try {
            applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
}
