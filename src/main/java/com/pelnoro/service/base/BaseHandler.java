/*
 * Handler created on the calling thread's Looper. It passes each message to an IHandleMsg held
 * only weakly, so pending messages do not keep the receiver alive. Messages that arrive after the
 * receiver is collected are dropped.
 */
package com.pelnoro.service.base;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class BaseHandler extends Handler{
    WeakReference<IHandleMsg> weakReference;
    public BaseHandler(@NonNull IHandleMsg handleable) {
        super();
        weakReference = new WeakReference<>(handleable);
    }

    protected IHandleMsg getIHandleMsg(){
        return weakReference.get();
    }

    @Override
    public void handleMessage(Message msg) {
        IHandleMsg handleable = weakReference.get();
        if(handleable != null)
            handleable.handleMessage(msg);
    }
}
