/*
 * Checks the runtime grant for writing external storage.
 */
package com.pelnoro.appframework.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * @return true when writing to storage is granted
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Only checks the grant and never asks the user for it.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
