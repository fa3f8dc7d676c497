/*
 * Base for the app's activities. bindViewsAndViewModels resolves the view model class from the
 * subclass's generic argument. initDataAndViewModel then initializes that model and opens or
 * closes a LoadingDialog as the model's loading value changes. The class also wires the optional
 * top bar, injects ARouter fields when the intent is read, keeps resources at font scale 1, and
 * owns a BaseHandler that calls back through IHandleMsg.
 */
package com.pelnoro.service.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.pelnoro.appframework.mvvm.view.MvvmBaseActivity;
import com.pelnoro.appframework.mvvm.viewModel.BaseViewModel;
import com.pelnoro.appframework.util.StatusBarUtil;
import com.pelnoro.service.R;
import com.pelnoro.service.widget.LoadingDialog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseActivity<T extends BaseViewModel> extends MvvmBaseActivity implements IHandleMsg {
    private LoadingDialog loadingDialog;
    private ImageView btnTopBarRight;
    private TextView tvTopBarRight;
    private TextView tvTopBarTitle;
    private View btnTopBarBack;
    private View topBarLayout;
    /**
     * Created in onCreate; it holds this activity only through a weak reference.
     */
    public BaseHandler handler;

    protected T viewModel;


    /**
     * Text for the next LoadingDialog that is created; null or empty hides the text.
     */
    String loadingMsg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = new BaseHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void beforeSetContentView() {
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // ARouter fills this activity's injected fields from the intent extras after the base
        // class has handled the intent.
        ARouter.getInstance().inject(this);
    }

    @Override
    protected void bindViewsAndViewModels() {
        super.bindViewsAndViewModels();
        Class<T> tClass = null;
        try {
            // This works only when the runtime class's direct superclass is parameterized with a
            // concrete class, such as Foo extends BaseActivity<FooModel> or
            // FullScreenActivity<FooModel>; a non-class argument makes the cast throw, and the
            // catch handles it.
            Type type = getClass().getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] types = ((ParameterizedType) type).getActualTypeArguments();
                if (types != null && types.length > 0)
                    tClass = (Class<T>) types[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no resolved class viewModel stays null, and initDataAndViewModel then skips init
        // and the loading observer.
        if (tClass != null)
            viewModel = mViewModelProvider.get(tClass);
    }

    @Override
    protected void initDataAndViewModel() {
        super.initDataAndViewModel();
        if (viewModel != null) {
            viewModel.init(this);
            viewModel.observerLoading(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean b) {
                    // Null values are ignored. False closes a showing dialog and drops the
                    // reference. True creates a dialog only when none is showing, so repeated true
                    // values do not stack dialogs.
                    if (b != null) {
                        if (!b && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismissAllowingStateLoss();
                            loadingDialog = null;
                        } else if (b && (loadingDialog == null || !loadingDialog.isShowing())) {
                            loadingDialog = new LoadingDialog();
                            // loadingMsg is read only when the dialog is created, so
                            // newLoadingDialog must run before loading turns true.
                            loadingDialog.setMsg(loadingMsg);
                            loadingDialog.setMsgVisible(!TextUtils.isEmpty(loadingMsg));
                            loadingDialog.show(getSupportFragmentManager());
                        }

                    }
                }
            });
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies its font-scale reset before the base class handles the
        // change.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any non-default scale, for example 1.3 from the system font setting, is replaced; the
        // default configuration carries fontScale 1, so text sizes resolve at scale 1.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void initViews(){
        // Top bar views are optional; layouts without them give null here, and each later use
        // checks for null.
        topBarLayout = findViewById(R.id.layout_top_bar);
        tvTopBarTitle = findViewById(R.id.tv_top_bar_title);
        btnTopBarBack = findViewById(R.id.btn_top_bar_back);
        btnTopBarRight = findViewById(R.id.btn_top_bar_right);
        tvTopBarRight = findViewById(R.id.tv_top_bar_right);

        initTopBarViews();
    }

    private void initTopBarViews(){
        if(btnTopBarBack != null){
            btnTopBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onBackPressed, so subclasses such as FragmentActivity decide
                    // what the back button does.
                    BaseActivity.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Only stores text for the next dialog created; a dialog already on screen keeps its old
     * message.
     */
    public void newLoadingDialog(String msg) {
        this.loadingMsg = msg;
    }

    public void showLoadingDialog(){
        // Uses the same rule as the loading observer: a new dialog is created only when none is
        // showing.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog();
            loadingDialog.setMsg(loadingMsg);
            loadingDialog.setMsgVisible(!TextUtils.isEmpty(loadingMsg));
            loadingDialog.show(getSupportFragmentManager());
        }
    }

    public void dismissLoadingDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }


    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Copies the window title into the top bar when the layout has one.
        if(tvTopBarTitle != null) tvTopBarTitle.setText(title);
    }
}
