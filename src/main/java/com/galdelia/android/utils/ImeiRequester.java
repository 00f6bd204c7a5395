/*
 * Reads the device IMEI once, in the constructor, and keeps it for getImei. imei stays null when
 * the context is null, when the read fails, or when the store check skips the read.
 */
package com.galdelia.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galdelia.android.GaldeliaSDK;

/**
 * This class will attempt to get the IMEI
 */

public class ImeiRequester {
    private static final String TAG = "ImeiRequester";
    private String imei;

    @SuppressLint("MissingPermission")
    public ImeiRequester(Context appContext) {
        if (appContext == null) {
            Log.e(TAG, "invalid input param");
            return;
        }
        //IMEI of this device
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            GaldeliaSDK.AppStoreType appStore = GaldeliaSDK.getAppStore();
            // The IMEI is read only when the store is neither googleplay nor unspecified; a null
            // store also passes this test.
            if (appStore != GaldeliaSDK.AppStoreType.googleplay && appStore != GaldeliaSDK.AppStoreType.unspecified) {
                imei = telephonyManager.getDeviceId();
            }

            Log.d(TAG, "IMEI " + imei);
        } catch (SecurityException ex) {
            Log.e(TAG, "IMEI request failed with SecurityException");
        } catch (Exception e) {
            Log.e(TAG, "IMEI request failed");
        }
    }

    public String getImei() {
        return imei;
    }
}
