package com.pelnoro.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.pelnoro.appnetmodule.NetConnect;
import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.stub.AppServer;
import com.pelnoro.service.user.SettingManager;
import com.pelnoro.service.http.response.DataNetResponse;
import com.pelnoro.service.http.responseData.JsonObjectData;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.user.data.UserInfo;
import com.pelnoro.service.user.login.LoginModel;
import com.pelnoro.service.user.login.LoginViewModel;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;

/**
 * Boots the app as Android does, against the server stand-in. The app's singletons and ARouter
 * are process-wide statics that outlive each test's Application: they are pointed at the new
 * one before a test and dropped after it, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        AppServer.start();
    }

    @Before
    public void pointARouterAtThisApp() throws Exception {
        setStatic(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", RuntimeEnvironment.getApplication());
        // AppConfig's getters and its sync both fill its instance: start once the launch sync is in.
        await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).contains("privacy"));
    }

    @After
    public void endProcess() throws Exception {
        AppServer.reset();
        OneKeyLoginManager.getInstance().setAvailableNumber(null);
        drainRequests();
        dropSingletons();
    }

    /** Waits until the app's requests in flight are answered, then runs what they posted. */
    protected static void drainRequests() throws Exception {
        Field client = NetConnect.class.getDeclaredField("sClient");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        for (int i = 0; i < 500 && dispatcher.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        idle();
    }

    protected static void dropSingletons() throws Exception {
        setStatic(UserDataManager.class, "sSelf", null);
        setStatic(SettingManager.class, "sSelf", null);
        setStatic(AppConfig.class, "sSelf", null);
    }

    /** Starts the process again on the same device: new singletons over the stored data. */
    protected static HealthyServiceApplication restartApp() throws Exception {
        dropSingletons();
        HealthyServiceApplication app = (HealthyServiceApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while OkHttp answers on its threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Signs in through the server stand-in with the SMS code it sent, as the login page does. */
    protected static UserInfo signIn(String mobile) throws Exception {
        LoginModel.requestSmsCode(mobile, new DataNetResponse<JsonObjectData>() {
            @Override
            public void errorResponse(int code, String errorMsg) {
            }

            @Override
            public void dataResponse(int code, JsonObjectData data) {
            }
        });
        await(() -> AppServer.inbox(mobile) != null);
        new LoginViewModel().loginBySmsCode(mobile, AppServer.inbox(mobile));
        drainRequests();
        return UserDataManager.get().getUserInfo();
    }

    /** The app's task, to see exitAPP finish it. */
    protected static ShadowAppTask appTask() {
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setAppTasks(Collections.singletonList(task));
        return Shadow.extract(task);
    }

    protected static Intent awaitStartedActivity() throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStartedActivity();
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
