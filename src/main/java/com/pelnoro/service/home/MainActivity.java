/*
 * Entry screen that starts FlutterCustomActivity on a new Flutter engine and then finishes itself.
 */
package com.pelnoro.service.home;

import android.os.Message;

import com.pelnoro.appframework.LayoutInject;
import com.pelnoro.service.R;
import com.pelnoro.service.base.BaseActivity;
import com.pelnoro.service.flutter.FlutterCustomActivity;

import io.flutter.embedding.android.FlutterActivity;

/**
 * 首页activity
 */
@LayoutInject(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    @Override
    protected void initViewObservers() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * 启动flutter页面后关闭自身
     */
    @Override
    protected void initViews() {
        super.initViews();
        FlutterActivity.NewEngineIntentBuilder intentBuilder = FlutterCustomActivity.withNewEngine();
        startActivity(
                intentBuilder.build(this)  // Launch with a new custom Flutter Engine.
        );

        // Finishing right after the launch keeps this empty screen out of the back stack, so
        // backing out of Flutter does not return here.
        finish();
    }


}
