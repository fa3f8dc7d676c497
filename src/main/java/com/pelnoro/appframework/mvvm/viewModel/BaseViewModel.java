/*
 * Base view model holding a main LiveData plus loading and error-message LiveData. init wires the
 * main data to onMainLiveDataValueChanged, and the other methods let a view observe or set loading
 * and errors.
 */
package com.pelnoro.appframework.mvvm.viewModel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.pelnoro.appframework.util.AppUtil;

/**
 * View model with a main LiveData, a loading flag and an error message. The setters may be
 * called from any thread.
 */
public abstract class BaseViewModel<T> extends ViewModel {
    private final MutableLiveData<Boolean> mLoadingLiveData = new MutableLiveData<>();
    protected final MutableLiveData<String> mErrorMsgLiveData = new MutableLiveData<>();

    /**
     * Each call adds a new observer, so calling it twice for one owner delivers each change twice.
     */
    public void init(LifecycleOwner owner) {
        // onCreateMainLiveData is called once per init, and the observer lives as long as the
        // owner's lifecycle.
        onCreateMainLiveData().observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T data) {
                onMainLiveDataValueChanged(data);
            }
        });
    }

    protected abstract LiveData<T> onCreateMainLiveData();

    protected abstract void onMainLiveDataValueChanged(T data);

    public void observerLoading(LifecycleOwner owner, Observer<Boolean> observer) {
        mLoadingLiveData.observe(owner, observer);
    }

    public void waitLoading() {
        // Off the main thread this posts the value, and LiveData delivers only the latest of
        // several posts made before the main thread runs.
        AppUtil.setValue(mLoadingLiveData, true);
    }

    public void finishLoading() {
        AppUtil.setValue(mLoadingLiveData, false);
    }

    public void observerErrorMsg(LifecycleOwner owner, Observer<String> observer) {
        mErrorMsgLiveData.observe(owner, observer);
    }

    public void setErrorMsg(String errorMsg) {
        AppUtil.setValue(mErrorMsgLiveData, errorMsg);
    }
}
