/*
 * Variant of BaseActivity whose status bar is made translucent before the content is set; it keeps
 * the dark-theme call but drops the white color.
 */
package com.pelnoro.service.base;

import com.pelnoro.appframework.mvvm.viewModel.BaseViewModel;
import com.pelnoro.appframework.util.StatusBarUtil;

public abstract class FullScreenActivity<T extends BaseViewModel> extends BaseActivity<T>{

    @Override
    protected void beforeSetContentView() {
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);
    }
}
