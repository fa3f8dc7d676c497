// Stand-in for the MMKV SDK (its native libraries cannot load on the JVM): only the members the app calls.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    /** Makes files/mmkv under the app's files folder and returns its absolute path. */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
