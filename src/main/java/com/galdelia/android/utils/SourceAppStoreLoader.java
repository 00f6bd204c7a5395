/*
 * Settles which app store the app came from. It uses the store already held by GaldeliaSDK, or
 * else the manifest meta-data value, or else unspecified. The result is fixed in the constructor,
 * and getSourceAppStore returns its enum name.
 */
package com.galdelia.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galdelia.android.GaldeliaSDK;

/**
 * Resolves the app store the app was distributed through
 */
public class SourceAppStoreLoader {
    private static final String TAG = "SourceAppStoreGetter";

    private GaldeliaSDK.AppStoreType sourceAppStore = null;

    public SourceAppStoreLoader(Context context) {
        if (context == null) {
            Log.e("Galdelia", "invalid input param");
            return;
        }
        // A store already set on GaldeliaSDK takes priority. The manifest is read only when it is
        // null.
        sourceAppStore = GaldeliaSDK.getAppStore();
        if (sourceAppStore == null) {
            loadFromManifest(context);
        }
        // Any manifest failure leaves the field null, so with a non-null context this fallback
        // makes sure a store is always set.
        if (sourceAppStore == null) {
            sourceAppStore = GaldeliaSDK.AppStoreType.unspecified;
        }
        Log.d(TAG, "sourceAppStore = " + sourceAppStore.name());
    }

    private static String cleanStoreName(String input) {
        if (input == null)
            return "";
        // Lowercases the text and strips all whitespace so the meta-data value can match an enum
        // constant name; for example, "Google Play" becomes "googleplay".
        return input.toLowerCase().replaceAll("\\s","");
    }

    private void loadFromManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        String storePropName = "GALDELIA_APP_STORE";
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String storeName = appInfo.metaData.getString(storePropName);

            Log.d(TAG, "store metadata value = " + storeName);
            // Several inputs throw and land in the catch: a missing meta-data bundle, a missing
            // key (which becomes "", and valueOf rejects that), or text that names no constant.
            sourceAppStore = GaldeliaSDK.AppStoreType.valueOf(cleanStoreName(storeName));
        } catch (Exception e) {
            Log.e(TAG, "Unable to load app store type from manifest: " + e.getMessage());
            sourceAppStore = null;
        }
    }

    public String getSourceAppStore() {
        return sourceAppStore.name();
    }
}
