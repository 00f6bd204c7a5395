// Part of the Google Mobile Ads stand-in (the ad service is not rebuilt here): what the rewarded
// and interstitial ads share. Shown, the ad covers the screen with a dialog naming its unit id;
// it plays for PLAY_MILLIS (a rewarded ad grants its reward then) and is dismissed when the user
// closes it (back). An ad shows once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    public static final long PLAY_MILLIS = 5000;

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(MobileAds.ADAPTER);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(shown ? 1 : 3,
                        shown ? "The ad has already been shown." : "The app is not in the foreground."));
            }
            return;
        }
        shown = true;
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable played = () -> {
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem());
            }
        };
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(activity);
        view.setText("Ad " + adUnitId);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(played);
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        handler.postDelayed(played, PLAY_MILLIS);
    }
}
