/*
 * Fetches the Huawei advertising-id info object through Reflection, so the HMS identifier library
 * is needed only at runtime. It then reads the id and the limit-ad-tracking flag from that object
 * with two more reflective calls. getAdIdWithRetry has to run first, because its result is what
 * getId and isLimitAdTrackingEnabled take.
 */
package com.galdelia.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class HuaweiAdId {
    private static final String TAG = "HuaweiOaid";

    /**
     * @return A AdvertisingIdInfo instance
     */
    public static Object getAdIdWithRetry(Context appContext, Integer retryCount) {
        // retryCount counts the attempts left. A first call with 3 makes attempts at 3, 2 and 1,
        // and the call at 0 logs and gives up, so at most three attempts are made. A null
        // retryCount fails on unboxing here.
        if (retryCount <= 0) {
            Log.e(TAG, "Failed to retrieve OAID - giving up");
            return null;
        }
        Log.d(TAG, "Attempting OAID retrieval, will retry " + retryCount + " more times");
        try {
            return Reflection.runStaticMethod("com.huawei.hms.ads.identifier.AdvertisingIdClient",
                    "getAdvertisingIdInfo",
                    new Class[]{Context.class},
                    appContext);
        } catch (Exception e) {
            Log.d(TAG, "OAID retrieval failed " + e.getLocalizedMessage());
            // Only an exception that wraps an IOException leads to another attempt; any other
            // failure returns null at once.
            if (isRetriableException(e)) {
                return getAdIdWithRetry(appContext, retryCount - 1);
            } else {
                return null;
            }
        }
    }

    /**
     * Get the ID from a AdvertisingIdInfo instance
     */
    public static String getId(Object adIdInfo) throws Exception {
        return (String) Reflection.runInstanceMethod(adIdInfo, "getId", null);
    }

    /**
     * Get the Limit Ad Tracking status from a AdvertisingIdInfo instance
     */
    public static Boolean isLimitAdTrackingEnabled(Object adIdInfo) throws Exception {
        return (Boolean) Reflection.runInstanceMethod(adIdInfo, "isLimitAdTrackingEnabled", null);
    }

    /**
     * Determines if a given exception is one that should be retried
     */
    private static boolean isRetriableException(Exception e) {
        if (!(e instanceof InvocationTargetException)) {
            return false;
        }
        return ((InvocationTargetException)e).getTargetException() instanceof IOException;
    }
}
