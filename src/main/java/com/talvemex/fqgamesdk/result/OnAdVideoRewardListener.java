package com.talvemex.fqgamesdk.result;

/**
 * Told how a rewarded video ended (FqGame.showRewardedVideo): closed after the reward was earned,
 * or it could not be shown.
 */
public interface OnAdVideoRewardListener {
    void onAdVideoCloseAndReward();
    void onAdVideoShowFailed();
}
