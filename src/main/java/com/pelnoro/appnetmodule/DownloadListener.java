package com.pelnoro.appnetmodule;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelnoro.appframework.util.AppUtil;

/**
 * State of a download: status 0 not started, 1 downloading, 2 not finished, 3 complete; progress
 * 0 to 100. Its methods may be called from any thread.
 */
public class DownloadListener {
    public static final int STATUS_NOT_STARTED = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_NOT_FINISHED = 2;
    public static final int STATUS_COMPLETE = 3;

    private volatile int status = STATUS_NOT_STARTED;
    private volatile boolean background;
    private final MutableLiveData<Integer> statusLiveData = new MutableLiveData<>(STATUS_NOT_STARTED);
    private final MutableLiveData<Integer> progressLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> popUpdateAfterDownFinishLiveData = new MutableLiveData<>();

    public void start() {
        setStatus(STATUS_DOWNLOADING);
        AppUtil.setValue(progressLiveData, 0);
    }

    public boolean isDownload() {
        return status == STATUS_DOWNLOADING;
    }

    public void loading(int progress) {
        AppUtil.setValue(progressLiveData, progress);
    }

    /**
     * A download finished in the background asks for the update prompt again.
     */
    public void complete(String path) {
        AppUtil.setValue(progressLiveData, 100);
        setStatus(STATUS_COMPLETE);
        if (background) {
            AppUtil.setValue(popUpdateAfterDownFinishLiveData, true);
        }
    }

    /**
     * The server answered with an error.
     */
    public void fail(int code, String msg) {
        setStatus(STATUS_NOT_FINISHED);
    }

    /**
     * The transfer or the writing of the file failed.
     */
    public void loadfail(String msg) {
        setStatus(STATUS_NOT_FINISHED);
    }

    public void downloadBackground(boolean isBackground) {
        background = isBackground;
    }

    public LiveData<Integer> getDownloadStatus() {
        return statusLiveData;
    }

    public LiveData<Integer> getProgressLiveData() {
        return progressLiveData;
    }

    public LiveData<Boolean> getPopUpdateAfterDownFinishLiveData() {
        return popUpdateAfterDownFinishLiveData;
    }

    private void setStatus(int status) {
        this.status = status;
        AppUtil.setValue(statusLiveData, status);
    }
}
