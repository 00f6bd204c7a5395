// Stand-in for the Facebook SDK's AppLinkData (the Facebook SDK is not rebuilt here). A deferred
// app link comes from Facebook's servers for an install that followed a Facebook ad; there is no
// such server here, so the fetch answers that the install has none (null), off the main thread
// as the SDK does.
package com.facebook.applinks;

import android.content.Context;

import com.facebook.FacebookSdk;

import org.json.JSONObject;

public class AppLinkData {
    private final JSONObject appLinkData;

    private AppLinkData(JSONObject appLinkData) {
        this.appLinkData = appLinkData;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler) {
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setApplicationId(applicationId);
        new Thread(() -> handler.onDeferredAppLinkDataFetched(null)).start();
    }

    public JSONObject getAppLinkData() {
        return appLinkData;
    }
}
