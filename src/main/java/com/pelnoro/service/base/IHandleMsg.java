/*
 * Callback that BaseHandler passes its messages to while the receiver is still reachable.
 */
package com.pelnoro.service.base;

import android.os.Message;

public interface IHandleMsg {
    void  handleMessage(Message msg);
}
