/*
 * Base activity that sets its content view from LayoutInject. It then injects views and click
 * handlers from the decor view and runs fixed setup hooks in order.
 */
package com.pelnoro.appframework.mvvm.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pelnoro.appframework.InjectUtil;

/**
 * Activity whose creation runs the steps below in order; the layout comes from LayoutInject.
 */
public abstract class MvvmBaseActivity extends FragmentActivity {
    protected ViewModelProvider mViewModelProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read before the layout is set, so later steps can depend on its extras.
        initIntent(getIntent());
        beforeSetContentView();
        int layout = InjectUtil.layoutOf(this);
        // Without LayoutInject no content view is set, though injection still runs over the decor
        // view.
        if (layout != 0) {
            setContentView(layout);
        }
        InjectUtil.inject(this, getWindow().getDecorView());
        bindViewsAndViewModels();
        initViews();
        initDataAndViewModel();
        initViewObservers();
    }

    protected void initIntent(Intent intent) {
    }

    protected void beforeSetContentView() {
    }

    /**
     * Subclasses that override this must call super, or mViewModelProvider stays null for the
     * steps after it.
     */
    protected void bindViewsAndViewModels() {
        mViewModelProvider = new ViewModelProvider(this);
    }

    protected void initViews() {
    }

    protected void initDataAndViewModel() {
    }

    protected abstract void initViewObservers();
}
