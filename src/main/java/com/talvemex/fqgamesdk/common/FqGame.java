/*
 * Static entry point that a game calls for lifecycle events, login, payment, sharing, ads and
 * analytics. Most calls store the caller's callback in a public static slot and then hand the work
 * to FacebookSdkHelper, so a second call of the same kind replaces the earlier callback. onCreate
 * must run first, because it creates the FirebaseAnalytics instance that the login success
 * handlers and commitLevel use without a null check.
 */
package com.talvemex.fqgamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.googleutils.GooglePayUtils;
import com.talvemex.fqgamesdk.login.google.GoogleLoginHelper;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.result.OnAdVideoRewardListener;
import com.talvemex.fqgamesdk.result.OnExitListener;
import com.talvemex.fqgamesdk.result.SwitchAccountListener;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.ChannelConfig;
import com.talvemex.fqgamesdk.utils.InstallReferrerHelper;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FqGame {

    private static final String TAG = "FQSDK_LOG";
    /**
     * Set once, when the class loads, from ChannelConfig's singleton.
     */
    public static String sdkVersionName = ChannelConfig.getInstance().getSdkVersion();
    public static String ACCOUNT_LOGIN_DIALOG_CLOSE = "ACCOUNT_LOGIN_DIALOG_CLOSE";

    /**
     * Public callback slots: each is overwritten by the method that sets it, is never cleared in
     * this class, and stays null until that method first runs.
     */
    public static IResult<String> sIResultInit;

    public static IResult<LoginInfo> sIResultLoginInfo;

    public static IResult<String> sIResultPay;

    public static SwitchAccountListener sSwitchAccountListener;

    public static OnExitListener sOnExitListener;
    public static OnAdVideoRewardListener sOnAdVideoRewardListener;

    /**
     * Counts calls to login and autologin together; it only feeds the log line and never
     * decreases.
     */
    private static int sInvokeLoginTimes = 0;
    public static int sLoginSuccessTimes = 0;

    /**
     * Null until onCreate runs; the login success handlers and commitLevel dereference it
     * directly.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;


    /**
     * isLoadComplete passes its ad_type straight to FacebookSdkHelper.isAdReady; these fields hold
     * the values 1 to 4 for the ad kinds their names list.
     */
    public static int AD_TYPE_BANNER = 1;
    public static int AD_TYPE_NATIVE = 2;
    public static int AD_TYPE_INTER = 3;
    public static int AD_TYPE_VIDEO = 4;
    /**
     * The log level is set from the fq_debug_level string resource before the first log line, so
     * that line already follows it. AppUtils must already hold a context, because the resource
     * lookup goes through its getContext result.
     */
    public static void onCreate(@NonNull Activity activity) {
        String debugLevel = AppUtils.getContext().getString(AppUtils.getResourceId("fq_debug_level", "string"));
        LogUtils.setLevel(debugLevel);
        LogUtils.info(TAG, "onCreate: ");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        LogUtils.info("Fire", "mFirebaseAnalytics: " + mFirebaseAnalytics.toString());
    }


    /**
     * Like onPause, onStop, onRestart and onNewIntent, this hook only writes a log line.
     */
    public static void onStart(@NonNull Activity activity) {
        LogUtils.info(TAG, "onStart: ");
    }


    public static void onResume(@NonNull Activity activity) {
        LogUtils.info(TAG, "onResume: ");
        GooglePayUtils.getInstance().onResume(activity);
    }


    public static void onPause(@NonNull Activity activity) {
        LogUtils.info(TAG, "onPause: ");
    }


    public static void onStop(@NonNull Activity activity) {
        LogUtils.info(TAG, "onStop: ");
    }


    public static void onRestart(@NonNull Activity activity) {
        LogUtils.info(TAG, "onRestart: ");
    }


    /**
     * Removes the floating ball through FacebookSdkHelper when the host activity is destroyed.
     */
    public static void onDestroy(@NonNull Activity activity) {
        LogUtils.info(TAG, "onDestroy: ");
        FacebookSdkHelper.destroyFloatBall();
    }


    public static void onNewIntent(@NonNull Activity activity, @NonNull Intent intent) {
        LogUtils.info(TAG, "onNewIntent: ");
    }


    public static void onActivityResult(@NonNull Activity activity, @NonNull int requestCode, @NonNull int resultCode, @NonNull Intent data) {
        LogUtils.info(TAG, "onActivityResult: " + " requestCode: " + requestCode + "resultCode: " + resultCode);
        // Every result is handed to GoogleLoginHelper, whatever its requestCode.
        GoogleLoginHelper.getInstance().onActivityResult(requestCode,resultCode, data);
    }


    /**
     * Stores result first, then delays FacebookSdkHelper.init until the install referrer fetch
     * calls onFinished. This method never calls result itself, so any success or failure has to
     * come through sIResultInit.
     */
    public static void init(@NonNull final Activity activity, IResult<String> result) {
        LogUtils.info(TAG, "init: " + activity.toString());
        sIResultInit = result;
        InstallReferrerHelper.getInstance().fetchReferrer(activity, new InstallReferrerHelper.ReferrerCallback() {
            @Override
            public void onFinished() {
                FacebookSdkHelper.init(activity);
            }
        });


    }


    /**
     * Chains init into login: on success, the wrapper stored in sIResultInit starts autologin with
     * the same callback, and on failure it reports the fixed string "fail:-1". A null callback is
     * allowed, since the failure branch checks it and autologin checks it too.
     */
    public static void initAuto(@NonNull final Activity activity, final IResult<LoginInfo> callback) {
        LogUtils.info(TAG, "initAuto: " + activity.toString());
        sIResultInit = new IResult<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.info(TAG, "初始化成功");
                autologin(activity, callback);
            }
            @Override
            public void onFail(String fail) {
                LogUtils.info(TAG, "初始化失败");
                if (callback != null){
                    callback.onFail("fail:-1");
                }
            }

        };
        InstallReferrerHelper.getInstance().fetchReferrer(activity, new InstallReferrerHelper.ReferrerCallback() {
            @Override
            public void onFinished() {
                FacebookSdkHelper.init(activity);
            }
        });

    }


    /**
     * Replaces sIResultLoginInfo with a wrapper and starts FacebookSdkHelper.autoLogin. On success
     * the listener is notified first, and then the Firebase user id is set from info.getUid().
     * That step runs even with a null listener, so onCreate must have run and info must be
     * non-null.
     */
    public static void autologin(@NonNull Activity activity, final IResult<LoginInfo> listener) {
        sInvokeLoginTimes++;
        LogUtils.info("FQSDK_LOGTimes", "login总次数: " + sInvokeLoginTimes);
        sIResultLoginInfo = new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {

                if (listener != null){
                    listener.onSuccess(info);
                }
                mFirebaseAnalytics.setUserId(info.getUid());
                LogUtils.info("Fire", "设置用户ID: " + info.getUid());
            }
            @Override
            public void onFail(String fail) {
                if (listener != null){
                    listener.onFail(fail);
                }
            }

        };
        FacebookSdkHelper.autoLogin(activity);
    }


    /**
     * Follows the same flow as autologin but starts FacebookSdkHelper.login. The wrapper calls
     * listener with no null check, so listener must be non-null by the time a result arrives.
     */
    public static void login(@NonNull Activity activity, final IResult<LoginInfo> listener) {
        sInvokeLoginTimes++;
        LogUtils.info("FQSDK_LOGTimes", "login总次数: " + sInvokeLoginTimes);
        sIResultLoginInfo = new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                listener.onSuccess(info);
                mFirebaseAnalytics.setUserId(info.getUid());
                LogUtils.info("Fire", "设置用户ID: " + info.getUid());
            }
            @Override
            public void onFail(String fail) {
                listener.onFail(fail);
            }
        };
        FacebookSdkHelper.login(activity);
    }


    /**
     * pay and payPalPay share the sIResultPay slot: after pay and then payPalPay, a result for
     * either one reaches the payPalPay listener. The listener must be non-null, because the
     * wrapper forwards both outcomes to it without a check.
     */
    public static void pay(@NonNull Activity activity, @NonNull PaymentInfo paymentInfo, final IResult<String> listener) {
        sIResultPay = new IResult<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }
            @Override
            public void onFail(String fail) {
                listener.onFail(fail);
            }
        };
        FacebookSdkHelper.pay(activity, paymentInfo);
    }


    public static void payPalPay(@NonNull Activity activity, @NonNull PaymentInfo paymentInfo, final IResult<String> listener) {
        sIResultPay = new IResult<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }
            @Override
            public void onFail(String fail) {
                listener.onFail(fail);
            }
        };
        FacebookSdkHelper.payPalPay(activity, paymentInfo);
    }
    /**
     * Only stores the listener in sSwitchAccountListener; switchAccount takes no listener of its
     * own.
     */
    public static void setSwitchAccountListener(SwitchAccountListener listener) {
        sSwitchAccountListener = listener;
    }

    public static void switchAccount() {
        FacebookSdkHelper.switchAccount();
    }

    public static void commitRoleInfo(@NonNull RoleInfo info) {
        FacebookSdkHelper.uploadRoleInfo(info);
    }

    public static void commitLevel(@NonNull String roleLevel) {
        // Builds a two-key bundle and logs it under level_log. For example, commitLevel("12") logs
        // uid equal to the current SdkConfig.accountId and level "12". mFirebaseAnalytics must
        // already exist.
        Bundle mBundle = new Bundle();
        // uid is whatever SdkConfig.accountId holds at call time.
        mBundle.putString("uid", SdkConfig.accountId);
        mBundle.putString("level", roleLevel);
        // Firebase 事件上报
        mFirebaseAnalytics.logEvent("level_log", mBundle);
    }


    /**
     * Stores the listener in sOnExitListener, replacing any earlier one, then shows the exit
     * dialog.
     */
    public static void exit(@NonNull Activity activity, final OnExitListener listener) {
        sOnExitListener = listener;
        FacebookSdkHelper.showExitDialog(activity);
    }


    /**
     * Returns SdkConfig.h5GameUrl as it stands at call time; this class never assigns it.
     */
    public static String getH5GameUrl() {
        return SdkConfig.h5GameUrl;
    }


    /**
     * Goes through logoutWithNotice, while the switch-account dialog's confirm button calls
     * FacebookSdkHelper.logout instead.
     */
    public static void logout() {
        FacebookSdkHelper.logoutWithNotice();
    }


    /**
     * Parameters arrive as hashtag then url but are passed on as url then hashtag; for example,
     * shareFaceBookUrl(activity, "#win", pageUrl) calls shareLink(activity, pageUrl, "#win").
     */
    public static void shareFaceBookUrl(@NonNull Activity activity, String hashtag, String url) {
        FacebookSdkHelper.shareLink(activity, url, hashtag);
    }


    public static void shareFaceBookBitmap(Activity activity, Bitmap bitmap) {
        FacebookSdkHelper.sharePhoto(activity, bitmap);
    }


    public static void showBannerAd(Activity activity) {
        FacebookSdkHelper.showBannerAd(activity);
    }


    public static void closeBannerAd(Activity activity) {
        FacebookSdkHelper.closeBannerAd(activity);
    }


    public static void showInterstitial(Activity activity) {
        FacebookSdkHelper.showInterstitial(activity);
    }


    /**
     * Stores the reward listener in sOnAdVideoRewardListener, replacing any earlier one, before
     * asking the helper to show the video.
     */
    public static void showRewardedVideo(Activity activity, OnAdVideoRewardListener listener) {
        sOnAdVideoRewardListener = listener;
        FacebookSdkHelper.showRewardedVideo(activity);
    }


    /**
     * Returns FacebookSdkHelper.isAdReady unchanged; pass one of the AD_TYPE values.
     */
    public static boolean isLoadComplete(Activity activity, int ad_type) {
        return FacebookSdkHelper.isAdReady(activity, ad_type);
    }


    /**
     * Without a bundle the event goes to FacebookSdkHelper.logEvent; the two-argument form goes to
     * logFirebaseEvent instead.
     */
    public static void commitFireBaseEvent(String eventName) {
        FacebookSdkHelper.logEvent(eventName);
    }


    public static void commitFireBaseEvent(String eventName, Bundle mBundle) {
        FacebookSdkHelper.logFirebaseEvent(eventName, mBundle);
    }


    /**
     * The Facebook event pair mirrors this, using logFbEvent without params and
     * logFbEventWithParams with a bundle.
     */
    public static void commitFBEvent(String eventName) {
        FacebookSdkHelper.logFbEvent(eventName);
    }


    public static void commitFBEvent(String eventName, Bundle mBundle) {
        FacebookSdkHelper.logFbEventWithParams(eventName, mBundle);
    }


    /**
     * vibration and jumpGooglePlay pass their arguments straight to FacebookSdkHelper.vibrate and
     * openStoreListing.
     */
    public static void vibration(Activity activity, long milliseconds) {
        FacebookSdkHelper.vibrate(activity, milliseconds);
    }


    public static void jumpGooglePlay(Activity activity, String packageName) {
        FacebookSdkHelper.openStoreListing(activity, packageName);
    }
}
