/*
 * Loads, shows and tracks AdMob rewarded, interstitial and banner ads, all held in static state
 * shared by every caller. initialize reads the three ad unit IDs from string resources, starts the
 * Mobile Ads SDK, and in its completion callback starts the rewarded and interstitial loads. A
 * loaded ad waits in a static field until a show method uses it; dismissing it or failing to show
 * it clears the field and starts the next load. The banner is built and loaded on the first
 * showBanner call. Each request, load, show, reward, click and error is sent to the backend
 * through sendAdEvent, with no wait for a reply.
 */
package com.talvemex.fqgamesdk.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.view.adview.FloatingAdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AdUtils {

    /**
     * Set once, in the static initializer. Every public entry point checks this flag together with
     * IpRegionChecker.isChina and does nothing, or returns false, when ads are off.
     */
    private static boolean admobAvailable = false;

    static {
        try {
            // Class.forName either returns the class or throws, so reaching the comparison means
            // the SDK class is on the classpath. On ClassNotFoundException the flag stays false,
            // which turns ads off for the life of the process.
            admobAvailable = null != Class.forName("com.google.android.gms.ads.MobileAds");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.info("sIsAdAvailable", admobAvailable + "");
    }

    public static boolean isAdmobAvailable() {
        return admobAvailable;
    }

    /**
     * Shared by the rewarded and interstitial flows. It starts as "admob" and is overwritten by
     * each load callback that reports an adapter name. A report therefore carries whichever name
     * was set last, and that name may come from the other ad format.
     */
    private static String mediationAdapterName = "admob";
    /**
     * Non-null only while a loaded ad has not yet been shown. It is cleared on load failure, on
     * dismissal and on show failure, and isAdReady reads it as the video readiness flag.
     */
    private static RewardedAd rewardedAd = null;
    /**
     * Together with rewardEarned, this is reset just before each show, set by the earned-reward
     * callback, and read when the ad is dismissed.
     */
    private static RewardItem rewardItem = null;

    private static InterstitialAd interstitialAd = null;
    /**
     * Empty until initialize reads them. The load methods return early while an ID is empty.
     */
    private static String bannerAdUnitId = "";
    private static String rewardAdUnitId = "";
    private static String interAdUnitId = "";

    private static boolean rewardEarned = false;

    /**
     * Needs AppUtils.init to have run first, because getResourceId reads the stored application
     * context directly.
     */
    public static void initialize(Activity activity) {

        if (!admobAvailable || IpRegionChecker.isChina) {
            return;
        }

        rewardAdUnitId = activity.getString(AppUtils.getResourceId("fqad_admob_reward_placement", "string"));
        bannerAdUnitId = activity.getString(AppUtils.getResourceId("fqad_admob_banner_placement", "string"));
        interAdUnitId = activity.getString(AppUtils.getResourceId("fqad_admob_inter_placement", "string"));

        // All three IDs are required. If any one is missing, the method returns before
        // MobileAds.initialize, so no load ever starts. The show calls then only toast, and
        // isAdReady returns false for video and interstitial.
        if(!AppUtils.isValidString(rewardAdUnitId) || !AppUtils.isValidString(bannerAdUnitId) || !AppUtils.isValidString(interAdUnitId)){
            return;
        }


        // 初始化Admob SDK
        MobileAds.initialize(activity, initializationStatus -> {
            // Both loads start only after the SDK reports that it has initialized. The banner is
            // not loaded here.
            LogUtils.info("AdUtils", "initialize: " + initializationStatus.getAdapterStatusMap());

            // 初始化激励广告
            loadRewardedAd(activity);
            // 初始化插屏广告
            loadInterstitialAd(activity);
        });
    }

    private static void loadRewardedAd(Activity activity) {
        LogUtils.info("AdUtils", "admob reward start load");
        if(!AppUtils.isValidString(rewardAdUnitId)){
            return;
        }
        // No adapter is known before the response arrives, so the request event carries "admob" in
        // the mediation field.
        reportAdEvent(rewardAdUnitId, "video", rewardAdUnitId, "admob", "request");
        RewardedAd.load(activity, rewardAdUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A load that failed before any response (no network, a bad request) has no
                // response info, and so no adapter name.
                String adName = loadAdError.getResponseInfo() == null ? null : loadAdError.getResponseInfo().getMediationAdapterClassName();
                if (!TextUtils.isEmpty(adName)) {
                    mediationAdapterName = adName;
                }
                // With the ad cleared, isAdReady and the show calls treat video as not ready.
                // Nothing here schedules another load; only initialize or a dismissed or failed show
                // starts one.
                rewardedAd = null;
                LogUtils.error("AdUtils", "admob onAdFailedToLoad：" + loadAdError);
                String errorMessage = "code = " + loadAdError.getCode() + " message = " + loadAdError.getMessage();
                reportAdEventWithMessage(rewardAdUnitId, "video", rewardAdUnitId, mediationAdapterName, "error", errorMessage);

            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                // Records the adapter that actually served this ad, so that later show, reward and
                // close events are reported under it.
                mediationAdapterName = ad.getResponseInfo().getMediationAdapterClassName();
                LogUtils.info("AdUtils", "admob onAdLoaded:" + ad.getResponseInfo().getMediationAdapterClassName());
                LogUtils.info("AdUtils", "admob onAdLoaded:" + ad.getAdUnitId());
                rewardedAd = ad;
                reportAdEvent(rewardAdUnitId, "video", rewardAdUnitId, mediationAdapterName, "load");
            }
        });
    }

    /**
     * Shows the ad only when one is already loaded. A load is never started from here, so with
     * nothing loaded the user just sees a toast.
     */
    public static void showRewardedAd(Activity activity) {
        if (!admobAvailable || IpRegionChecker.isChina) {
            return;
        }
        LogUtils.info("AdUtils", "showAdmobRewardAd: ");
        if (rewardedAd != null) {
            // 广告展示
            reportAdEvent(rewardAdUnitId, "video", rewardAdUnitId, mediationAdapterName, "show");
            // Clears the result of any earlier show, so a reward from a previous ad cannot be
            // counted for this one.
            rewardEarned = false;
            rewardItem = null;
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set the ad reference to null so you don't show the ad a second time.
                    LogUtils.info("AdUtils", "admob onAdDismissedFullScreenContent: ");
                    // The listener is called only when the reward callback ran during this show.
                    // Example: the user watches to the end, the callback sets rewardItem and
                    // rewardEarned, and dismissal reports "reward" and calls
                    // onAdVideoCloseAndReward. If the user closes early, rewardItem stays null,
                    // "no_reward" is reported and the listener is not called.
                    if (null != rewardItem) {
                        // 广告关闭，有奖励
                        reportAdEvent(rewardAdUnitId, "video", rewardAdUnitId, mediationAdapterName, "reward");
                        if (rewardEarned) {
                            if (FqGame.sOnAdVideoRewardListener != null) {
                                FqGame.sOnAdVideoRewardListener.onAdVideoCloseAndReward();
                            }
                        }
                    } else {
                        reportAdEvent(rewardAdUnitId, "video", rewardAdUnitId, mediationAdapterName, "no_reward");
                    }
                    // Cleared before the reload so that isAdReady reports video as not ready until
                    // the new ad's onAdLoaded runs.
                    rewardedAd = null;
                    // 重新加载广告
                    loadRewardedAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Called when ad fails to show.
                    LogUtils.error("AdUtils", "admob onAdFailedToShowFullScreenContent: " + adError);
                    // 广告展示失败的回调
                    if (FqGame.sOnAdVideoRewardListener != null) {
                        FqGame.sOnAdVideoRewardListener.onAdVideoShowFailed();
                    }
                    // As with the interstitial, the ad that failed is dropped and a fresh one loads.
                    rewardEarned = false;
                    rewardedAd = null;
                    loadRewardedAd(activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    LogUtils.info("AdUtils", "admob onAdShowedFullScreenContent: ");
                    // Only a reward granted after the content appears leaves this flag true at
                    // dismissal.
                    rewardEarned = false;
                }
            });
            // The lambda parameter hides the static field of the same name, so the field has to be
            // written through the class name.
            rewardedAd.show(activity, rewardItem -> {
                LogUtils.info("AdUtils", "admob onUserEarnedReward: ");
                rewardEarned = true;
                AdUtils.rewardItem = rewardItem;
            });
        } else {
            // Nothing is reported and no load is started in this case.
            ToastUtils.showToast("no reward ads ready");
        }
    }

    /**
     * 插屏广告
     * @param activity
     */
    private static void loadInterstitialAd(Activity activity) {
        LogUtils.info("AdUtils", "admob inter start load");
        if(!AppUtils.isValidString(interAdUnitId)){
            return;
        }
        reportAdEvent(interAdUnitId, "inter", interAdUnitId, "admob", "request");
        InterstitialAd.load(activity, interAdUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                String adName = loadAdError.getResponseInfo() == null ? null : loadAdError.getResponseInfo().getMediationAdapterClassName();
                if (!TextUtils.isEmpty(adName)) {
                    mediationAdapterName = adName;
                }
                // Unlike a dismissal, a failed load schedules no retry. The interstitial stays
                // unavailable until another load is started.
                interstitialAd = null;
                LogUtils.error("AdUtils", "admob inter onAdFailedToLoad：" + loadAdError);
                String errorMessage = "code = " + loadAdError.getCode() + " message = " + loadAdError.getMessage();
                reportAdEventWithMessage(interAdUnitId, "inter", interAdUnitId, mediationAdapterName, "error", errorMessage);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mediationAdapterName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                LogUtils.info("AdUtils", "admob inter onAdLoaded:" + interstitialAd.getResponseInfo().getMediationAdapterClassName());
                // The callback parameter hides the static field, so the class name is needed to
                // store it.
                AdUtils.interstitialAd = interstitialAd;
                reportAdEvent(interAdUnitId, "inter", interAdUnitId, mediationAdapterName, "load");
            }
        });
    }

    /**
     * 展示插屏广告
     */
    public static void showInterstitialAd(Activity activity) {
        if (!admobAvailable || IpRegionChecker.isChina) {
            return;
        }

        LogUtils.info("AdUtils", "showAdmobInterAd: ");
        if (interstitialAd != null) {
            // 广告展示
            reportAdEvent(interAdUnitId, "inter", interAdUnitId, mediationAdapterName, "show");
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed
                    LogUtils.info("AdUtils", "admob inter onAdDismissedFullScreenContent: ");
                    // 广告消失
                    interstitialAd = null;
                    // Clearing the field and then reloading keeps at most one interstitial held at
                    // a time.
                    loadInterstitialAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Called when fullscreen content failed to show
                    LogUtils.error("AdUtils", "admob inter onAdFailedToShowFullScreenContent: " + adError);
                    // A failed show also drops the ad and starts a fresh load.
                    interstitialAd = null;
                    loadInterstitialAd(activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown
                    LogUtils.info("AdUtils", "admob inter onAdShowedFullScreenContent: ");
                }
            });
            interstitialAd.show(activity);
        } else {
            ToastUtils.showToast("The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Set to true on the first successful load and never reset. After that, showBanner only makes
     * the floating view visible again and reuses the same AdView.
     */
    private static boolean bannerLoaded = false;

    public static void showBanner(Activity activity) {

        if (!admobAvailable || IpRegionChecker.isChina) {
            return;
        }

        // Once loaded, each call counts as a "show". Before that, the call only starts a load, and
        // onAdLoaded makes the view visible when the load finishes.
        if (bannerLoaded) {
            FloatingAdView.get().setVisibility(true);
            reportAdEvent(bannerAdUnitId, "banner", bannerAdUnitId, "admob", "show");
        } else {
            loadBanner(activity);
        }

    }

    private static void loadBanner(Activity activity) {
        // The banner is built only when FloatingAdView supplies a container. Otherwise nothing
        // happens and no event is sent.
        if (FloatingAdView.get().getAdBanner() != null) {
            AdView bannerAdView = new AdView(activity);
            bannerAdView.setAdSize(AdSize.BANNER);
            bannerAdView.setAdUnitId(bannerAdUnitId);
            // Removes any earlier AdView first. Calling showBanner again before a load completes
            // therefore builds a new AdView and a new request each time.
            FloatingAdView.get().getAdBanner().removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            FloatingAdView.get().getAdBanner().addView(bannerAdView, 0, layoutParams);
            reportAdEvent(bannerAdUnitId, "banner", bannerAdUnitId, "admob", "request");
            bannerAdView.loadAd(new AdRequest.Builder().build());
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    reportAdEvent(bannerAdUnitId, "banner", bannerAdUnitId, "admob", "click");
                    LogUtils.info("AdUtils", "onBannerAdClicked");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    LogUtils.info("AdUtils", "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    reportAdEvent(bannerAdUnitId, "banner", bannerAdUnitId, "admob", "error");
                    LogUtils.error("AdUtils", "onBannerAdLoadFailed:" + adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when an impression is recorded
                    // for an ad.
                    LogUtils.info("AdUtils", "onAdImpression");
                    // Reported on each impression the SDK records. showBanner also reports "show"
                    // when it reveals an already loaded banner.
                    reportAdEvent(bannerAdUnitId, "banner", bannerAdUnitId, "admob", "show");
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    reportAdEvent(bannerAdUnitId, "banner", bannerAdUnitId, "admob", "load");
                    LogUtils.info("AdUtils", "onBannerAdLoaded");
                    // From here on showBanner and isAdReady treat the banner as ready.
                    bannerLoaded = true;
                    FloatingAdView.get().setVisibility(true);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    LogUtils.info("AdUtils", "onAdOpened");
                }
            });
        }
    }

    /**
     * Only hides the floating view that holds the banner. The AdView and bannerLoaded are kept, so
     * the next showBanner shows it again without a new request.
     */
    public static void closeNativeAd(Activity activity) {
        if (!admobAvailable || IpRegionChecker.isChina) {
            return;
        }
        LogUtils.info("AdUtils", "closeNativeAd: ");
        FloatingAdView.get().setVisibility(false);
    }

    /**
     * Does the same readiness check that showRewardedAd repeats, and shows the same toast when no
     * ad is held.
     */
    public static void showRewardedVideo(Activity activity) {
        if (!admobAvailable || IpRegionChecker.isChina) {
            return;
        }
        LogUtils.info("AdUtils", "showRewardedVideo: ");
        if (rewardedAd != null) {
            showRewardedAd(activity);
        } else {
            ToastUtils.showToast("no reward ads ready");
        }
    }

    /**
     * Banner readiness comes from bannerLoaded, while video and interstitial readiness comes from
     * whether an ad is held. Native and any unknown type always return false.
     */
    public static boolean isAdReady(Activity activity, int adType) {
        if (!admobAvailable || IpRegionChecker.isChina) {
            return false;
        }
        if (adType == FqGame.AD_TYPE_BANNER){
            return bannerLoaded;
        }
        if (adType == FqGame.AD_TYPE_NATIVE) {
            return false;
        } else if (adType == FqGame.AD_TYPE_INTER) {
            return interstitialAd != null;
        } else if (adType == FqGame.AD_TYPE_VIDEO) {
            return rewardedAd != null;
        }
        return false;
    }

    /**
     * Sends the event with an empty message. Only load failures use reportAdEventWithMessage to
     * attach the error code and text.
     */
    private static void reportAdEvent(String adPlatform, String adType, String adId, String adMediationId, String adAction) {
        sendAdEvent(adPlatform, adType, adId, adMediationId, adAction, "");
    }

    private static void reportAdEventWithMessage(String adPlatform, String adType, String adId, String adMediationId, String adAction, String adMessage) {
        sendAdEvent(adPlatform, adType, adId, adMediationId, adAction, adMessage);
    }

    /**
     * Fire-and-forget: the observer ignores every result and error, so a failed report is lost
     * without a retry or a log line.
     */
    private static void sendAdEvent(String adPlatform, String adType, String adId, String adMediationId, String adAction, String adMessage) {
        RetrofitUtils.getInstance().sendAdAction(ApiRequests.getInstance().buildAdRequest(adPlatform, adType, adId, adMediationId, adAction, adMessage),
                new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<JSONObject> content) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

}
