/*
 * Keeps the signed-in user's profile and tokens in memory, mirrors them to private
 * SharedPreferences, and publishes login, profile, token-error, protocol-agreement and
 * update-ignore state as LiveData. The single instance loads stored state when it is built.
 * toLoginView runs the one-key login: it opens the auth page, exchanges the returned token for a
 * mobile number, logs in with that number and stores the result through setUserInfo. It falls back
 * to the code-login route when one-key login is off or fails to open. Results reach the main
 * thread either through a static Handler or by choosing setValue or postValue. Writes to the
 * availability flag lock on the OneKeyLoginManager instance.
 */
package com.pelnoro.service.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.pelnoro.appframework.util.AppUtil;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.constant.AppConfig;
import com.pelnoro.service.http.response.CommonResponse;
import com.pelnoro.service.user.data.MobileGetData;
import com.pelnoro.service.user.data.UserInfo;
import com.pelnoro.service.user.data.UserToken;
import com.pelnoro.service.user.login.LoginModel;
import com.pelnoro.service.user.util.OneKeyLoginUtil;
import com.pelnoro.service.widget.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {

    private static final String SP_COMMON = "healthy_sp";
    private static final String KEY_IS_AGREED_PROTOCOL = "isAgreedProtocol";
    private static UserDataManager sSelf;

    /**
     * Builds the instance on the first call; the second null check, made under the class lock,
     * stops two first callers from each building one. The constructor calls setValue, so LiveData
     * requires that first call to happen on the main thread.
     */
    public static UserDataManager get() {
        if (sSelf == null) {
            synchronized (UserDataManager.class) {
                if (sSelf == null) {
                    sSelf = new UserDataManager();
                }
            }
        }

        return sSelf;
    }

    UserInfo userInfo;
    UserToken userToken;
    /**
     * True while a token is held. Stored user info alone does not count as logged in.
     */
    MutableLiveData<Boolean> loginLiveData;//status
    MutableLiveData<UserInfo> userInfoLiveData;
    MutableLiveData<Boolean> errorTokenLiveData;
    MutableLiveData<Boolean> isAgreedProtocolLiveData;
    /**
     * Starts true and is cleared by a failed phone-info prefetch or a failed auth-page open.
     * Writes lock on the OneKeyLoginManager instance.
     */
    boolean isOneKeyLoginAvailable;
    MutableLiveData<Boolean> openOneKeyLoginReturn;
    MutableLiveData<Boolean> isIgnoreLiveData;

    SharedPreferences sharedPref;

    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_USER_INFO = "key_user_info";

    private static final int MSG_LOGIN_FAILED = 1;
    private static final int MSG_LOGIN_SUCCESS = 2;
    private static final int MSG_TO_LOGIN_VIEW = 3;
    private UserDataManager() {
        // Token and user info go to "user_sp". The protocol flag lives in the separate SP_COMMON
        // file.
        sharedPref = HealthyServiceApplication.Companion.get().getSharedPreferences("user_sp", Context.MODE_PRIVATE);

        userInfoLiveData = new MutableLiveData<>();
        // userInfo is still null here, so this publishes null until initUserInfo finds a stored
        // profile.
        userInfoLiveData.setValue(userInfo);
        loginLiveData = new MutableLiveData<>();
        errorTokenLiveData = new MutableLiveData<>();
        isAgreedProtocolLiveData = new MutableLiveData<>();
        isOneKeyLoginAvailable = true;
        openOneKeyLoginReturn = new MutableLiveData<>();
        isIgnoreLiveData = new MutableLiveData<>();
        openOneKeyLoginReturn.setValue(false);
        errorTokenLiveData.setValue(false);

        // Both loaders run after every LiveData exists, because they set values on them.
        initCommonData();
        initUserInfo();
    }

    public LiveData<Boolean> openOneKeyLoginReturn() {
        return openOneKeyLoginReturn;
    }

    public boolean isOneKeyLoginAvailable() {
        return isOneKeyLoginAvailable;
    }

    public void setOneKeyLoginAvailable(boolean oneKeyLoginAvailable) {
        synchronized (OneKeyLoginManager.getInstance()){
            isOneKeyLoginAvailable = oneKeyLoginAvailable;
        }
    }

    public LiveData<UserInfo> getUserInfoLiveData() {
        return userInfoLiveData;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public LiveData<Boolean> getLoginLiveData() {
        return loginLiveData;
    }

    public LiveData<Boolean> getErrorTokenLiveData() {
        return errorTokenLiveData;
    }

    private void initUserInfo() {
        // Corrupt JSON is removed from storage so that later starts do not fail on it again.
        String json = sharedPref.getString(KEY_USER_INFO, null);
        if (json != null) {
            try {
                userInfo = new UserInfo(new JSONObject(json));
                userInfoLiveData.setValue(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove(KEY_USER_INFO);
                editor.commit();
            }
        }

        json = sharedPref.getString(KEY_TOKEN, null);
        if (json != null) {
            try {
                userToken = new UserToken(new JSONObject(json));
                // Login state rests only on a readable stored token; a missing or broken token
                // gives false.
                loginLiveData.setValue(true);
            } catch (JSONException e) {
                e.printStackTrace();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove(KEY_TOKEN);
                editor.commit();
                loginLiveData.setValue(false);
            }
        }else{
            loginLiveData.setValue(false);
        }
    }

    public void initSyncInfo(){
        // Each call adds another observer that is never removed, so calling this twice syncs twice
        // per change. Because loginLiveData already holds a value, the first sync runs as soon as
        // the observer is added.
        loginLiveData.observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(aBoolean!=null){
                    AppConfig.syncFromHttp(aBoolean);
                }
            }
        });
    }

    /**
     * Tied to the main looper, so login results raised on network callback threads can hide the
     * loading view, show toasts and navigate.
     */
    private static final Handler sHandler = new SHandler(HealthyServiceApplication.Companion.get().getMainLooper());
    private static class SHandler extends Handler{

        public SHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what){
                // obj carries the error message text from the failed request.
                case MSG_LOGIN_FAILED:
                    OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                    CustomToast.showToast(HealthyServiceApplication.Companion.get(), (String)msg.obj);
                    break;
                case MSG_LOGIN_SUCCESS:
                    ARouter.getInstance().build("/Service/Home").navigation();
                    break;

            }
        }
    }

    public void toLoginView(Context context){
        // When one-key login is already known to be unavailable, the code-login page opens
        // directly instead.
        if(isOneKeyLoginAvailable){
            OneKeyLoginUtil.reInitOneKeyLoginUI(context);
            OneKeyLoginManager.getInstance().setLoadingVisibility(true);
            OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
                @Override
                public void getOpenLoginAuthStatus(int code, String result) {
                    Log.i("OneKeyLogin",  "OpenLoginAuthStatus, code:"+ code +", result:"+ result);
                    // Any code other than 1000 counts as a failed open.
                    if (code != 1000) {
                        // 一键登录拉起失败，停用一键登录并改用验证码登录
                        synchronized (OneKeyLoginManager.getInstance()){
                            // Rechecking under the lock lets only the first failing callback clear
                            // the flag and navigate, so the code-login page opens once.
                            if(isOneKeyLoginAvailable){
                                isOneKeyLoginAvailable = false;
                                ARouter.getInstance().build("/Service/Login/Code").navigation();
                            }
                        }
                    } else {
                        // Tells observers the auth page opened. It stays true until
                        // resetOpenOneKeyLoginReturn clears it.
                        if(AppUtil.isMainThread()){
                            openOneKeyLoginReturn.setValue(true);
                        }else{
                            openOneKeyLoginReturn.postValue(true);
                        }
                    }
                }
            }, new OneKeyLoginListener() {
                @Override
                public void getOneKeyLoginStatus(int code, String result) {
                    Log.i("OneKeyLogin",  "OneKeyLoginStatus, code:"+ code);
                    // A failed one-key login only hides the loading view; the auth page stays the
                    // user's next step.
                    if (code != 1000) {
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The SDK token is exchanged for the phone number, and that number is then
                        // used to log in. Each step's error posts MSG_LOGIN_FAILED with its
                        // message.
                        String token = jsonObject.getString("token");
                        LoginModel.requestMobileGet(token, new CommonResponse<MobileGetData>() {
                            @Override
                            public void errorResponse(int code, String errorMsg) {
                                //登录失败
                                Message msg = Message.obtain(sHandler, MSG_LOGIN_FAILED, errorMsg);
                                msg.sendToTarget();
                                Log.i("LoginMsg", "requestMobileGet return, code:"+ code +", errorMsg:"+ errorMsg);
                            }

                            @Override
                            public void dataResponse(int code, MobileGetData mobileData) {
                                Log.i("LoginMsg", "requestMobileGet return, code:"+ code +", mobile:"+ mobileData.mobile);
                                LoginModel.login(mobileData.mobile, new CommonResponse<UserInfo>() {
                                    @Override
                                    public void errorResponse(int code, String errorMsg) {
                                        //登录失败
                                        Message msg = Message.obtain(sHandler, MSG_LOGIN_FAILED, errorMsg);
                                        msg.sendToTarget();
                                    }

                                    @Override
                                    public void dataResponse(int code, UserInfo data) {
                                        //登录成功
                                        data.mobile = mobileData.mobile;
                                        setUserInfo(data);
                                        // Sent only after setUserInfo has saved the profile and
                                        // token, so the home page sees the logged-in state.
                                        Message msg = Message.obtain(sHandler, MSG_LOGIN_SUCCESS);
                                        msg.sendToTarget();
                                    }
                                });
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            ARouter.getInstance().build("/Service/Login/Code").navigation();
        }

    }

    private void initCommonData() {

        // Defaults to false when the user has never agreed.
        boolean agreed = HealthyServiceApplication.Companion.get().getSharedPreferences( SP_COMMON, Context.MODE_PRIVATE).getBoolean(KEY_IS_AGREED_PROTOCOL, false);
        isAgreedProtocolLiveData.setValue(agreed);

    }

    public void ignoreUpdate() {
        // The ignore flag is kept only in memory. A new process starts with no value until one of
        // these two calls sets it.
        if (AppUtil.isMainThread()) {
            isIgnoreLiveData.setValue(true);
        } else {
            isIgnoreLiveData.postValue(true);
        }
    }

    public void cleanIgnore() {
        if (AppUtil.isMainThread()) {
            isIgnoreLiveData.setValue(false);
        } else {
            isIgnoreLiveData.postValue(false);
        }
    }

    public void agreedProtocol() {
        SharedPreferences.Editor editor = HealthyServiceApplication.Companion.get()
                .getSharedPreferences(SP_COMMON, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_AGREED_PROTOCOL, true);
        // commit writes synchronously, so the stored flag is in place before observers hear of the
        // change.
        editor.commit();

        if (AppUtil.isMainThread()) {
            isAgreedProtocolLiveData.setValue(true);
        } else {
            isAgreedProtocolLiveData.postValue(true);
        }
    }

    public void cleanProtocol() {
        SharedPreferences.Editor editor = HealthyServiceApplication.Companion.get()
                .getSharedPreferences(SP_COMMON, Context.MODE_PRIVATE).edit();
        // loginOut calls this too, so after logging out the user must agree to the protocol again.
        editor.putBoolean(KEY_IS_AGREED_PROTOCOL, false);
        editor.commit();

        if (AppUtil.isMainThread()) {
            isAgreedProtocolLiveData.setValue(false);
        } else {
            isAgreedProtocolLiveData.postValue(false);
        }
    }

    public LiveData<Boolean> getIsAgreedProtocolLiveData() {
        return isAgreedProtocolLiveData;
    }

    public LiveData<Boolean> getIsIgnoreUpdateLiveData() {
        return isIgnoreLiveData;
    }

    public void pregetPhoneInfo() {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {

                // Any code other than 1022 turns one-key login off for this process. Only
                // setOneKeyLoginAvailable turns it back on.
                if(code != 1022){
                    Log.d("oneKeyLogin", "get phone info failed, code:"+ code +", result:"+ result);
                    synchronized (OneKeyLoginManager.getInstance()){
                        isOneKeyLoginAvailable = false;
                    }
                }else{
                    Log.d("oneKeyLogin", "get phone info success, result:"+ result);
                }
            }
        });
    }

    public void setTokenData(UserToken token) {
        // The field is replaced even when token is null. saveToken then skips writing, so a
        // previously stored token stays on disk.
        userToken = token;
        if (AppUtil.isMainThread()) {

            // Login state only moves from false to true, so observers are not notified again while
            // already logged in. Off the main thread, getValue shows the last value actually set,
            // not one still waiting to be posted.
            if (loginLiveData.getValue() != null && !loginLiveData.getValue()) {
                loginLiveData.setValue(true);
            }
            errorTokenLiveData.setValue(false);
        } else {
            if (loginLiveData.getValue() != null && !loginLiveData.getValue()) {
                loginLiveData.postValue(true);
            }
            errorTokenLiveData.postValue(false);
        }
        saveToken();
    }

    private void saveUserInfo(UserInfo info) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_USER_INFO, info.getJsonObject().toString());
        editor.commit();
    }

    private void saveToken() {
        // A null token leaves the stored token untouched.
        if(userToken == null){
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_TOKEN, userToken.getJsonObject().toString());
        editor.commit();
    }

    public UserToken getTokenData() {
        return userToken;
    }

    public void tokenErrorHappen() {
        // Unlike loginOut, this keeps the protocol agreement, opens no login view and sets the
        // token-error flag to true.
        userInfo = null;
        userToken = null;
        if (AppUtil.isMainThread()) {
            loginLiveData.setValue(false);
            userInfoLiveData.setValue(null);
            errorTokenLiveData.setValue(true);
        } else {
            loginLiveData.postValue(false);
            userInfoLiveData.postValue(null);
            errorTokenLiveData.postValue(true);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(KEY_USER_INFO);
        editor.remove(KEY_TOKEN);
        editor.commit();
    }


    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // A profile without a mobile number only replaces the field. The LiveData, storage and
        // token stay as they were.
        if (!TextUtils.isEmpty(userInfo.mobile)) {
            // The token is rebuilt from the three token fields carried on the profile. Saving the
            // profile first and then calling setTokenData makes login turn true only after both
            // are in memory.
            userToken = new UserToken();
            userToken.setAccessToken(userInfo.accessToken);
            userToken.setRefreshToken(userInfo.refreshToken);
            userToken.setWebToken(userInfo.webToken);
            if (AppUtil.isMainThread()) {
                userInfoLiveData.setValue(userInfo);
            } else {
                userInfoLiveData.postValue(userInfo);
            }

            saveUserInfo(userInfo);
            setTokenData(userToken);
        }
    }

    public void loginOut(Context context) {
        userInfo = null;
        userToken = null;
        // Clears the agreement along with the session, so the next login starts from an unagreed
        // state.
        cleanProtocol();
        if (AppUtil.isMainThread()) {
            loginLiveData.setValue(false);
            userInfoLiveData.setValue(null);
            errorTokenLiveData.setValue(false);
        } else {
            loginLiveData.postValue(false);
            userInfoLiveData.postValue(null);
            errorTokenLiveData.postValue(false);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(KEY_USER_INFO);
        editor.remove(KEY_TOKEN);
        editor.commit();
        // Opens one-key login if it is still available, otherwise the code-login page. The context
        // is passed through for the login UI.
        toLoginView(context);
    }

    public void resetOpenOneKeyLoginReturn() {
        // Calls setValue directly, so this must run on the main thread.
        openOneKeyLoginReturn.setValue(false);
    }
}
