/*
 * Base for the app's fragments: it owns a BaseHandler that calls back into handleMessage, keeps a
 * LoadingDialog on the child fragment manager, and closes that dialog in onDestroy.
 */
package com.pelnoro.service.base;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnoro.appframework.mvvm.view.MvvmBaseFragment;
import com.pelnoro.service.widget.LoadingDialog;

public abstract class BaseFragment extends MvvmBaseFragment implements IHandleMsg {
    private LoadingDialog loadingDialog;
    /**
     * Created in onCreate; the reference to this fragment is weak, so queued messages do not keep
     * it alive.
     */
    protected BaseHandler handler;
    private String loadingMsg;
    private String lastReferrerType;

    public BaseFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        handler = new BaseHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void handleMessage(Message msg) {

    }
    public void newLoadingDialog(String msg) {
        this.loadingMsg = msg;
    }

    public void showLoadingDialog(){
        // Unlike BaseActivity, an existing instance is reused and show runs on every call. The
        // message is set only when the instance is first created, so later newLoadingDialog text
        // does not reach it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.setMsg(loadingMsg);
            loadingDialog.setMsgVisible(!TextUtils.isEmpty(loadingMsg));
        }
        loadingDialog.show(getChildFragmentManager());
    }

    public void dismissLoadingDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }
    @Override
    public void onDestroy() {
        // Closes any showing dialog before the fragment goes, so it does not outlive its host.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
