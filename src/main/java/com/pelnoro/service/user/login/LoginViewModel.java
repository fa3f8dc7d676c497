/*
 * Backs the login and phone-binding screens: its main LiveData is the shared login state held by
 * UserDataManager, and SMS and voice code requests go straight to LoginModel with the caller's
 * callback. The two submit methods raise a loading flag and call waitLoading. On either network
 * outcome they post the error message or store the returned user info, then clear the flag and
 * call finishLoading.
 */
package com.pelnoro.service.user.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelnoro.appframework.mvvm.viewModel.BaseViewModel;
import com.pelnoro.service.http.response.CommonResponse;
import com.pelnoro.service.http.response.DataNetResponse;
import com.pelnoro.service.http.responseData.JsonObjectData;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.user.data.UserInfo;

public class LoginViewModel extends BaseViewModel<Boolean> {
    /**
     * Loading flag for the view. It is set with setValue when a request starts and posted false
     * from the response callbacks, so those callbacks may run off the main thread.
     */
    MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    @Override
    public LiveData<Boolean> onCreateMainLiveData() {
        return UserDataManager.get().getLoginLiveData();
    }

    @Override
    protected void onMainLiveDataValueChanged(Boolean login) {
    }

    public void requestSmsCode(String phone, DataNetResponse dataNetResponse) {
        LoginModel.requestSmsCode(phone, dataNetResponse);
    }

    public void requestBindSmsCode(String phone, DataNetResponse dataNetResponse) {
        LoginModel.requestBindSmsCode(phone, dataNetResponse);
    }

    /**
     * 手机验证码登录
     */
    public void loginBySmsCode(String cellphone, String smsCode) {
        // setValue is LiveData's main-thread setter, so this method must be called on the main
        // thread.
        loadingLiveData.setValue(true);
        waitLoading();
        LoginModel.loginBySmsCode(cellphone, smsCode, new CommonResponse<UserInfo>() {
            @Override
            public void errorResponse(int errorCode, String msg) {
                mErrorMsgLiveData.postValue(msg);
                loadingLiveData.postValue(false);
                finishLoading();
            }

            @Override
            public void dataResponse(int code, UserInfo data) {
                // The number the user typed is written into the returned user info before it is
                // stored as the current user.
                data.mobile = cellphone;
                UserDataManager.get().setUserInfo(data);
                loadingLiveData.postValue(false);
                finishLoading();
            }
        });
    }

    public void bindUserMobile(String cellphone, String smsCode) {
        // Requires a user info already stored in UserDataManager; its userId picks the account the
        // number is bound to.
        String userId = UserDataManager.get().getUserInfo().userId;
        loadingLiveData.setValue(true);
        waitLoading();
        LoginModel.bindUserMobile(userId, cellphone, smsCode, new CommonResponse<UserInfo>() {
            @Override
            public void errorResponse(int errorCode, String msg) {
                mErrorMsgLiveData.postValue(msg);
                loadingLiveData.postValue(false);
                finishLoading();
            }

            @Override
            public void dataResponse(int code, UserInfo data) {
                data.mobile = cellphone;
                UserDataManager.get().setUserInfo(data);
                loadingLiveData.postValue(false);
                finishLoading();
            }
        });
    }

    public void requestVoiceSmsCode(String cellphone, DataNetResponse<JsonObjectData> observer) {
        LoginModel.requestVoiceSmsCode(cellphone, observer);
    }


}
