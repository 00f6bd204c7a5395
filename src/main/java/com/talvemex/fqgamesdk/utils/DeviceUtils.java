/*
 * Reads display, OS and model details and builds a device identifier from the Android ID or from
 * build properties. Methods that reach system services go through AppUtils.getContext(), so it
 * must return a context before they are called. Nothing is cached, and each call queries the
 * system again.
 */
package com.talvemex.fqgamesdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class DeviceUtils {

    /**
     * 获取Device Id
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        // Recomputes the id on every call. It stays stable only while the Android ID or build
        // properties do, and the random last-resort branch gives a new value each time.
        return generateDeviceId();
    }

    /**
     * 获取屏幕宽度.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) AppUtils.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    /**
     * 获取屏幕高度.
     */
    public static int getScreenHeight() {

        WindowManager wm = (WindowManager) AppUtils.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }


    /**
     * 获取Android版本代码.
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }


    /**
     * 获取手机型号.
     */
    public static String getDeviceModel() {
        String model = "";
        try {
            // Percent-encodes the model name, so "Pixel 7" becomes "Pixel+7". If encoding throws,
            // the empty string is returned.
            model = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return model;
    }


    /**
     * 获取Android版本.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 生成设备id
     */
    public static String generateDeviceId() {
        String androidId = Settings.Secure.getString(AppUtils.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String uuidText = "";
        UUID uuid = null;
        // Empty Android IDs and one fixed value count as unusable and go straight to the fallback.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            try {
                // nameUUIDFromBytes hashes the bytes into a name-based UUID, so the same Android
                // ID always maps to the same 36-character text.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                uuidText = uuid.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Fall back to a hash of the build properties when no usable Android ID is available
        if (TextUtils.isEmpty(uuidText)) {
            String buildInfo = ""
                    + Build.BOARD + "#" + Build.BRAND + "#" + Build.DEVICE
                    + "#" + Build.DISPLAY + "#" + Build.HOST + "#" + Build.ID
                    + "#" + Build.MANUFACTURER + "#" + Build.MODEL + "#"
                    + Build.PRODUCT + "#" + Build.TAGS + "#" + Build.TYPE
                    + "#" + Build.USER + "#";
            try {
                uuid = UUID.nameUUIDFromBytes(buildInfo.getBytes("utf8"));
                uuidText = uuid.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(uuidText)) {
            // Last resort, reached only when both hashing steps left the text empty. The random
            // UUID differs on every call.
            uuid = UUID.randomUUID();
            uuidText = uuid.toString();
        }

        // The leading '*' makes a 37-character result: '*' followed by the 36-character UUID.
        return "*" + uuidText;
    }
}
