// Stand-in for Google Mobile Ads' RewardItem (the ad service is not rebuilt here): the reward a
// rewarded ad granted (the app only keeps it).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
