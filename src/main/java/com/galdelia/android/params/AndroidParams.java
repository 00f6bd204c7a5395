/*
 * Writes the app and device fields into the caller's map and returns that same map. Any value the
 * map already holds under one of these keys is replaced.
 */
package com.galdelia.android.params;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.galdelia.android.params.base.AParamProvider;

import java.util.Locale;
import java.util.Map;

/**
 * The app and device fields sent with every request.
 */
public class AndroidParams extends AParamProvider {
    private final Context context;

    public AndroidParams(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, String> apply(Map<String, String> eventMap) {
        eventMap.put("bundle_id", context.getPackageName());
        eventMap.put("platform", "android");
        eventMap.put("os_version", Build.VERSION.RELEASE);
        eventMap.put("device_model", Build.MODEL);
        eventMap.put("device_manufacturer", Build.MANUFACTURER);
        eventMap.put("language", Locale.getDefault().getLanguage());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName leaves app_version out instead of storing null, and any value
            // already in the map under that key stays.
            if (info.versionName != null) {
                eventMap.put("app_version", info.versionName);
            }
        } catch (Exception e) {
            // The app version is left out when the package manager cannot tell it.
        }
        return eventMap;
    }
}
