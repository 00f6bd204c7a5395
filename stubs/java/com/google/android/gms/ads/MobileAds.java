// Stand-in for Google Mobile Ads' MobileAds (the ad service is not rebuilt here). This stand-in is
// its own, single ad source: it fills every request for a well-formed ad unit id with a plain ad
// that shows the unit id. Callbacks arrive on the main thread, as with the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    /** The adapter that fills every request: this stand-in. */
    public static final String ADAPTER = MobileAds.class.getName();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(ADAPTER, "READY"))));
    }

    /**
     * Answers a load on the main thread: the loaded ad, or an error for a malformed unit id. Such a
     * request goes to no ad source, so its error carries no response info.
     */
    public static void load(String adUnitId, Loaded loaded) {
        post(() -> {
            if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                loaded.onLoaded(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit id: " + adUnitId, null));
            } else {
                loaded.onLoaded(null);
            }
        });
    }

    public interface Loaded {
        void onLoaded(LoadAdError errorOrNull);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
