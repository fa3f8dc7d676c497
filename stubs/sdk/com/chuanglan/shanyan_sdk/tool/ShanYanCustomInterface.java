// Stand-in for the ShanYan one-key login SDK (not served): only the members the app calls.
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
