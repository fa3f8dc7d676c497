package com.pelnoro.appframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

public class AppUtil {

    /**
     * @return the manifest meta-data value of the key, or null when it is missing
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The Android id; a device without one gets a random id kept in the "device" preferences.
     */
    public static String getDeviceUUid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).commit();
        }
        return id;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * setValue on the main thread, postValue on any other.
     */
    public static <V> void setValue(MutableLiveData<V> liveData, V value) {
        if (isMainThread()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    /**
     * @return the first IPv4 address of the device that is not a loopback one, or "" without one
     */
    public static String getIpAddressString() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isAvailableUserNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
