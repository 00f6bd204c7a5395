// Stand-in for the Facebook SDK's FacebookSdk (the Facebook SDK is not rebuilt here): the
// application context and Facebook app id the SDK's entry points are handed.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;
    private static String applicationId;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationId(String appId) {
        applicationId = appId;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
