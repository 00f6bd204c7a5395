// Stand-in for Google Mobile Ads' RewardedAd (the ad service is not rebuilt here); see FullScreenAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * As in InterstitialAd, the context and request go unused, unlike the SDK; here only the unit
     * id's format decides whether the ad loads.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.load(adUnitId, error -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        super.show(activity, listener);
    }
}
