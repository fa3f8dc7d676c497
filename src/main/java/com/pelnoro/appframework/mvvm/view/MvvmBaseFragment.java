/*
 * Fragment that inflates and injects its view from LayoutInject in onCreateView. onViewCreated
 * then runs initViews and initViewObservers.
 */
package com.pelnoro.appframework.mvvm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnoro.appframework.InjectUtil;

/**
 * Fragment whose view comes from LayoutInject, as in MvvmBaseDialog.
 */
public abstract class MvvmBaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return InjectUtil.inflate(this, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are injected by now, so both hooks can use ViewInject fields.
        initViews();
        initViewObservers();
    }

    protected void initViews() {
    }

    protected abstract void initViewObservers();
}
