/*
 * Sets up the application process: it stores itself as a process-wide instance, reads manifest
 * metadata and build constants, and initializes analytics, routing, login, storage and web-kernel
 * libraries in a fixed order during onCreate. It also sets a separate WebView data directory for
 * non-main processes on Android P and later. It keeps the system font scale from changing
 * resources, and offers helpers for version names and closing all tasks.
 */
package com.pelnoro.service

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.Log
import android.webkit.WebView

import com.alibaba.android.arouter.launcher.ARouter
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk
import com.umeng.commonsdk.UMConfigure
import com.pelnoro.appframework.util.AppUtil
import com.pelnoro.service.user.SettingManager
import com.pelnoro.service.user.UserDataManager

class HealthyServiceApplication : Application() {

    companion object {
        /**
         * Assigned at the start of onCreate, so get() returns null before that point.
         */
        private var mSelf: HealthyServiceApplication? = null

        fun get() = mSelf

        /**
         * function : 返回当前进程的名称.
         *
         */
        fun getProcessName(context: Context?): String? {
            if (context == null)
                return null
            // Finds the entry whose pid equals this process's pid; it returns null if there is
            // none or the lookup throws.
            try {
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).let { manager ->
                    manager.runningAppProcesses?.let { processes ->
                        for (process in processes)
                            if (process.pid == android.os.Process.myPid()) {
                                return process.processName
                            }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * @param context
         * function : 初始化webview的缓存目录.
         */
        fun initWebViewDataDirectory(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = getProcessName(context)
                //判断不等于默认进程名称
                val packageName = context.packageName
                // The main process is named after the package, so only secondary processes get a
                // suffix; setDataDirectorySuffix is available from Android P.
                if (packageName != processName) {
                    //设置单独的缓存文件夹
                    WebView.setDataDirectorySuffix(processName!!)
                }

            }
        }
    }

    //软件版本名
    var appVersionName: String? = null
        private set
    //软件版本代号
    var appVersionCode: Long = 0
        private set
    //设备标识符
    var deviceUUid: String? = null
        private set
    var channel : String? = null
        private set

    /**
     * 返回用当前应用程序是否打开调试来编译
     *
     * @return 应用程序被编译作为一个 debug 应用程序则为真
     */
    fun isDebug(): Boolean {
        return try {
            // True when the built package is marked debuggable.
            applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }


    override fun onCreate() {
        super.onCreate()
        // Set before anything else, because MMKV.initialize below and other classes reach the
        // application through get().
        mSelf = this
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initWebViewDataDirectory(this)
        }
        // Read from manifest metadata; the umeng channel string is built from it, e.g. "store"
        // gives "storerelease".
        channel = AppUtil.getAppMetaData(this, "APK_CHANNEL")
        UMConfigure.preInit(
            this,
            AppUtil.getAppMetaData(this, "UMSDK_KEY"),
            "${channel}release"
        )
        // Fills deviceUUid and the version fields before any later step can read them.
        initConstant()
        //阿里路由
        if (isDebug()) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(this)
        //初始化syncInfo
        UserDataManager.get().initSyncInfo()
        // 设置闪验是否可以使用，回调
        OneKeyLoginManager.getInstance()
            .init(this.applicationContext, "YOUR_SHANYAN_APP_ID") { code, _ ->
                UserDataManager.get().isOneKeyLoginAvailable =
                    code == 1022
            }
        MMKV.initialize(HealthyServiceApplication.get())
        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // The TBS settings are applied before initX5Environment starts the kernel.
        QbSdk.initTbsSettings(map)
        initX5Web()
        // The result is published through SettingManager's new-version LiveData, which the splash
        // screen observes.
        SettingManager.get().checkNewVersion()
    }

    private fun initX5Web() {
        val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(arg0: Boolean) {
                // x5內核初始化完成的回调
                Log.i("mWebView", " onViewInitFinished is $arg0")
            }

            override fun onCoreInitFinished() {}
        }
        //x5内核初始化接口
        QbSdk.initX5Environment(applicationContext, cb)
    }

    /**
     * 项目生命时间内不会变动的常量类
     */
    private fun initConstant() {
        deviceUUid = AppUtil.getDeviceUUid(this)

        appVersionCode = BuildConfig.VERSION_CODE.toLong()
        appVersionName = BuildConfig.VERSION_NAME
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) {//非默认值
            // Reading resources runs getResources below, which resets the font scale.
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // Any font scale other than 1.0 is replaced by a default configuration, so text ignores
        // the system font-size setting.
        if (res.configuration.fontScale != 1f) {//非默认值
            val newConfig = Configuration()
            newConfig.setToDefaults()//// 设置默认
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    /**
     * 获取版本号（软件包名）
     * 去除tag
     *
     * @return 当前应用的版本名
     */
    fun getReleaseVersionName(): String {
        // Keeps the part before the first dash, e.g. "2.3.1-beta" gives "2.3.1"; needs
        // initConstant to have run.
        return if (appVersionName!!.contains("-")) {
            appVersionName!!.split("-")[0]
        } else {
            appVersionName!!
        }
    }

    /**
     * 关闭 App
     */
    fun exitAPP() {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Finishes and removes each of this app's tasks.
        val tasks = am.appTasks
        for (task in tasks) { // 全部 finish
            task.finishAndRemoveTask()
        }
    }
}
