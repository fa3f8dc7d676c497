/*
 * Dialog fragment that inflates and injects its view from LayoutInject, then runs initViews and
 * initViewObservers. On start it can set the window width from getWidthDimen, given in dp.
 */
package com.pelnoro.appframework.mvvm.view;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pelnoro.appframework.InjectUtil;

/**
 * Dialog whose view comes from LayoutInject; its window is getWidthDimen() dp wide.
 */
public abstract class MvvmBaseDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return InjectUtil.inflate(this, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after injection in onCreateView, so ViewInject fields are already set here.
        initViews();
        initViewObservers();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // The width is applied in onStart, when the dialog's window exists. A width of zero or
        // less keeps the layout's own size.
        if (window != null && getWidthDimen() > 0) {
            // Converts dp to pixels: 300 dp at a display density of 2.0 gives 600 px. The height
            // wraps the content.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getWidthDimen(),
                    getResources().getDisplayMetrics());
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void initViews() {
    }

    protected abstract void initViewObservers();

    /**
     * @return the window width in dp; 0 leaves the window as the layout makes it
     */
    protected float getWidthDimen() {
        return 0;
    }

    public boolean isShowing() {
        // False before the dialog has been created.
        return getDialog() != null && getDialog().isShowing();
    }

    public void show(FragmentManager manager) {
        // The simple class name is used as the fragment tag.
        show(manager, getClass().getSimpleName());
    }
}
