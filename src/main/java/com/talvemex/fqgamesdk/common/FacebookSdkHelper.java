/*
 * Static bridge between the game-facing FqGame calls and the SDK's screens, payment utilities, ads
 * and analytics loggers. init stores currentActivity, starts InitActivity, sets up Facebook
 * deferred links and the event logger, and starts ads when the region check allows it.
 * initCallback and loginCallback set the isInit and isLogin flags, and those flags gate the later
 * calls: login and autoLogin need a successful init, while payment, account switching, role upload
 * and logoutWithNotice need a login and otherwise show a toast. A successful login creates or
 * re-shows the float ball and notifies the attribution helpers, and the logout paths clear the
 * SdkConfig session and both social sign-ins. Facebook logging methods return silently until init
 * has created facebookLogger, and Firebase ones until FqGame.mFirebaseAnalytics exists.
 */
package com.talvemex.fqgamesdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.talvemex.fqgamesdk.ball.ACFloatBall;
import com.talvemex.fqgamesdk.ball.overlay.FloatBallManager;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.googleutils.GooglePayUtils;
import com.talvemex.fqgamesdk.init.InitActivity;
import com.talvemex.fqgamesdk.login.AutoLoginActivity;
import com.talvemex.fqgamesdk.login.LoginActivity;
import com.talvemex.fqgamesdk.login.google.GoogleLoginHelper;
import com.talvemex.fqgamesdk.result.ICallBack;
import com.talvemex.fqgamesdk.utils.ActivityStack;
import com.talvemex.fqgamesdk.utils.AdUtils;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.AppsFlyerHelper;
import com.talvemex.fqgamesdk.utils.BraintreeUtils;
import com.talvemex.fqgamesdk.utils.IpRegionChecker;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.PreferenceStore;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.GaldeliaHelper;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

public final class FacebookSdkHelper {
    /**
     * Holds the activity passed to the most recent init; the region-check callback uses its UI
     * thread, and createFloatBall uses it as the float ball's host.
     */
    public static Activity currentActivity;

    /**
     * Sets isInit, which login and autoLogin check, and forwards the result to the game's init
     * listener when one is registered.
     */
    public static ICallBack<String> initCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String data) {
            isInit = true;
            if (FqGame.sIResultInit != null) {
                FqGame.sIResultInit.onSuccess(data);
            }

            // Runs on every successful init; reportRetention's own stored flags keep each
            // retention event from being sent more than once.
            reportRetention();
        }

        @Override
        public void onFail(String message) {
            // A failure resets isInit, so login and autoLogin only toast until a later init
            // succeeds.
            isInit = false;
            if (FqGame.sIResultInit != null) {
                FqGame.sIResultInit.onFail(message);
            }
        }
    };
    /**
     * Stores the uid in SdkConfig.accountId and sets isLogin before the game's listener and the
     * attribution helpers are told, so they already see the new account.
     */
    public static ICallBack<LoginInfo> loginCallback = new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo data) {
            SdkConfig.accountId = data.getUid();
            isLogin = true;
            // On the first success this builds the float ball; on later ones, for example after a
            // logout hid it, it shows the existing ball again.
            createFloatBall();
            if (FqGame.sIResultLoginInfo != null) {
                FqGame.sIResultLoginInfo.onSuccess(data);
            }
            AppsFlyerHelper.logLoginEvent();
            AdjustUtils.onLogin();
            GaldeliaHelper.onLogin();
            // Incremented on every success, including repeat logins after a switch or logout, so
            // it counts successes rather than distinct accounts.
            FqGame.sLoginSuccessTimes ++;
            LogUtils.debug("FqGameTimes","登录成功次数: " + FqGame.sLoginSuccessTimes + "uid:"+data.getUid());
        }

        @Override
        public void onFail(String message) {
            // Clears isLogin even when an earlier login had succeeded, so every login-gated call
            // only toasts until the next success.
            isLogin = false;
            if (FqGame.sIResultLoginInfo != null) {
                FqGame.sIResultLoginInfo.onFail(message);
            }
        }
    };
    /**
     * Only forwards the result; a payment outcome never changes isInit or isLogin.
     */
    public static ICallBack<String> payCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String data) {
            if (FqGame.sIResultPay != null) {
                FqGame.sIResultPay.onSuccess(data);
            }
        }

        @Override
        public void onFail(String message) {
            if (FqGame.sIResultPay != null) {
                FqGame.sIResultPay.onFail(message);
            }
        }
    };

    /**
     * isInit is written only by initCallback, and isLogin only by loginCallback and the two logout
     * methods; both start false.
     */
    private static boolean isInit = false, isLogin = false;
    private static ACFloatBall floatBall;
    /**
     * Created on the first share and then reused, so it stays bound to the activity passed to that
     * first shareLink or sharePhoto call.
     */
    private static ShareDialog shareDialog;
    /**
     * Stays null when init finds no usable facebook_app_id, which turns every Facebook event
     * method here into a no-op.
     */
    private static AppEventsLogger facebookLogger;

    protected static void init(@NonNull Activity activity) {
        // Stored first because the asynchronous region callback below and createFloatBall both
        // read it.
        currentActivity = activity;
        Intent intent = new Intent(activity, InitActivity.class);
        activity.startActivity(intent);
        LogUtils.debug("FqGameHandler", "init: startActivity");


        // The app id is read through a resource looked up by name; a value that is the literal
        // text "null" skips the deferred-link fetch and the logger.
        String fbAppId = activity.getString(AppUtils.getResourceId("facebook_app_id","string"));
        LogUtils.info("FQSDK_LOG","facebook_app_id:" + fbAppId);
        if (fbAppId != null & !fbAppId.equals("null")) {
            // The deferred app link is only written to the log; nothing here acts on its contents.
            AppLinkData.fetchDeferredAppLinkData(activity,
                        fbAppId,
                        new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {
                            LogUtils.info("FQSDK_LOG","AppLinkData.fetchDeferredAppLinkData:" + (appLinkData==null?"null":appLinkData.getAppLinkData().toString()));
                        }});
            facebookLogger = AppEventsLogger.newLogger(activity);
        }

        // Ads are initialised only when the check reports false; the hop to the UI thread makes
        // AdUtils.initialize run on the main thread whatever thread delivers the result.
        IpRegionChecker.checkRegion(result->{
            if (!result){
                currentActivity.runOnUiThread(() -> {
                    AdUtils.initialize(activity);
                });
            }
        });
    }

    //注册时传入登录方式
    public static void logCompleteRegistration(String method) {
        // The Facebook event goes out only when facebookLogger exists and
        // AppsFlyerHelper.isReady() is false; the Firebase sign_up below depends on neither check.
        if (facebookLogger != null && !AppsFlyerHelper.isReady()) {
            LogUtils.debug("FQSDK_LOG","logCompleteRegistrationEvent: " + method);
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
        }
        if (FqGame.mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("method", method);
            FqGame.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
            LogUtils.debug("Fire","logCompleteRegistrationEvent: " + method);
        }
    }

    /**
     * Skipped, as the other events are, while init has not created facebookLogger. amount is the
     * value summed by Facebook, and the payment-info flag is sent as 1 or 0.
     */
    public static void logInitiatedCheckout(String contentId, String contentTitle, String contentType,
                                            String currency, String description, String productType,
                                            int numItems, boolean isPayAvailable, String transactionDate, double amount) {
        if (facebookLogger == null) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        parameters.putString("fb_content_title", contentTitle);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        parameters.putString("fb_iap_product_type", productType);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, isPayAvailable ? 1 : 0);
        parameters.putString("fb_transaction_date", transactionDate);
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, amount, parameters);
    }


    /**
     * Sends both the fb_* content keys and the fb_iap_* keys: contentTitle doubles as the product
     * title, transactionDate doubles as the purchase time, and sId becomes the transaction id.
     */
    public static void logPurchase(String contentId, String contentTitle, String contentType,
                                   String currency, String description, String productType,
                                   String transactionDate, double amount,
                                   String packageName, String rawProductDescription, String rawProductId, String iapPurchaseToken, String sId) {
        // The early return also skips the Firebase purchase event further down, so without
        // facebookLogger nothing reaches either service.
        if (facebookLogger == null) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        parameters.putString("fb_content_title", contentTitle);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        parameters.putString("fb_iap_product_type", productType);
        parameters.putString("fb_transaction_date", transactionDate);

        parameters.putString("fb_iap_package_name", packageName);
        parameters.putString("fb_iap_product_description", rawProductDescription);
        parameters.putString("fb_iap_product_id", rawProductId);
        parameters.putString("fb_iap_product_title", contentTitle);
        parameters.putString("fb_iap_purchase_time", transactionDate);
        parameters.putString("fb_iap_purchase_token", iapPurchaseToken);
        parameters.putString("fb_transaction_id", sId);
        // currency must be an ISO 4217 code such as "USD"; Currency.getInstance throws for any
        // other string, and the exception leaves the method before the Firebase event.
        facebookLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), parameters);

        if (FqGame.mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            // The affiliation is a fixed label whatever store or payment route the purchase came
            // from.
            params.putString("affiliation", "Google online store");
            params.putString("currency", currency);
            // BigDecimal.valueOf followed by doubleValue gives back the same double, so an amount
            // of 4.99 is sent as 4.99.
            params.putDouble("value", BigDecimal.valueOf(amount).doubleValue());
            FqGame.mFirebaseAnalytics.logEvent("purchase", params);
            LogUtils.debug("Firebase","purchase: " + params);
        }
    }

    /**
     * Opens the login screen only after initCallback has reported success; otherwise it toasts and
     * starts nothing.
     */
    protected static void login(@NonNull Activity activity) {
        if (isInit) {
            activity.startActivity(LoginActivity.newIntent(activity, false));
        } else {
            ToastUtils.show(AppUtils.getString(AppUtils.getResourceId("please_init_first", "string")));
        }
    }

    protected static void pay(@NonNull Activity activity,
                              @NonNull PaymentInfo paymentInfo) {
        // Google Play billing path; payPalPay below uses the same login gate for the Braintree
        // PayPal route.
        if (isLogin) {
            GooglePayUtils.getInstance().pay(activity, paymentInfo);
        } else {
            ToastUtils.show(AppUtils.getString(AppUtils.getResourceId("please_login_first", "string")));
        }
    }

    protected static void payPalPay(@NonNull Activity activity,
                                    @NonNull PaymentInfo paymentInfo) {
        if (isLogin) {
            BraintreeUtils.launchPayPal(activity, paymentInfo);
        } else {
            ToastUtils.show(AppUtils.getString(AppUtils.getResourceId("please_login_first", "string")));
        }
    }

    /**
     * Starting from the application context, which is not an Activity, requires
     * FLAG_ACTIVITY_NEW_TASK, so the flag must stay.
     */
    protected static void switchAccount() {
        if (isLogin) {
            Intent intent = new Intent();
            intent.setClass(AppUtils.getContext(),FqDialogActivityForSwitchAccount.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.getContext().startActivity(intent);
        } else {
            ToastUtils.show(AppUtils.getString(AppUtils.getResourceId("please_login_first", "string")));
        }
    }

    /**
     * Runs whether or not anyone is logged in, and hides the float ball rather than destroying it,
     * so the next login re-shows the same ball; only this logout path notifies the game's
     * switch-account listener.
     */
    protected static void logout() {
        isLogin = false;
        clearSession();
        hideFloatBall();
        if (FqGame.sSwitchAccountListener != null) {
            FqGame.sSwitchAccountListener.onLogout();
        }
    }

    /**
     * Unlike logout, it does nothing but toast when no one is logged in, and it never calls the
     * switch-account listener.
     */
    protected static void logoutWithNotice() {
        if (isLogin) {
            isLogin = false;
            clearSession();
            hideFloatBall();
            ToastUtils.show(AppUtils.getString(AppUtils.getResourceId("please_login_exit", "string")));
        } else {
            ToastUtils.show(AppUtils.getString(AppUtils.getResourceId("please_login_first", "string")));
        }
    }

    /**
     * Fire-and-forget upload: the response is only written to the debug log, errors are dropped,
     * and the game gets no result.
     */
    protected static void uploadRoleInfo(@NonNull RoleInfo roleInfo) {
        if (isLogin) {
            RetrofitUtils instance = RetrofitUtils.getInstance();
            String requestJson = ApiRequests.getInstance()
                    .buildSendServerRequest(roleInfo);
            instance.sendServer(requestJson, new Observer<ResultContent<JSONObject>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResultContent<JSONObject> resultContent) {
                    LogUtils.debug("","resultContent:"+resultContent);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            ToastUtils.show(AppUtils.getString(AppUtils.getResourceId("please_login_first", "string")));
        }
    }

    protected static void showExitDialog(@NonNull Activity activity) {
        // The title and button labels are passed as resource ids, which the builder resolves to
        // strings; the negative button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(AppUtils.getResourceId("are_you_sure_quit_game", "string"))
                .setPositiveButton(AppUtils.getResourceId("confirm_exit", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Notifying the game, destroying the float ball and finishing the activity
                        // stack all sit inside this check, so without a registered exit listener
                        // confirming only dismisses the dialog.
                        if (FqGame.sOnExitListener != null) {
                           FqGame.sOnExitListener.onExit();
                            destroyFloatBall();
                           ActivityStack.getInstance().exit(activity);
                        }
                    }
                })
                .setNegativeButton(AppUtils.getResourceId("cancel_exit", "string"), null)
                .create().show();

    }

    /**
     * Leaves the three SdkConfig session fields as empty strings, not null, and signs out of both
     * Google and Facebook login.
     */
    private static void clearSession() {
        SdkConfig.token = "";
        SdkConfig.userName = "";
        SdkConfig.accountId = "";
        GoogleLoginHelper.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }

    /**
     * A game whose init disables the float ball never gets one. The first login attaches the
     * manager to currentActivity and creates the ball. Later logins reuse it, until
     * destroyFloatBall nulls it and the next login creates a new one.
     */
    private static void createFloatBall() {
        if(SdkConfig.isFloatBallDisabled){
            return;
        }
        if (floatBall == null) {
            // The manager attaches to currentActivity, the activity given to the last init, not
            // necessarily the one in front when the login finished.
            FloatBallManager.getInstance().attachToActivity(currentActivity);
            floatBall = new ACFloatBall(currentActivity);
        } else {
            floatBall.show();
        }
    }

    /**
     * The ball shows only while isLogin is true, so after either logout it stays hidden even when
     * the game calls this.
     */
    public static void showFloatBall() {
        if(SdkConfig.isFloatBallDisabled){
            return;
        }
        if (floatBall != null && isLogin) {
            floatBall.setVisibility(View.VISIBLE);
        }
    }

    public static void hideFloatBall() {
        if (floatBall != null) {
            floatBall.setVisibility(View.GONE);
        }
    }

    /**
     * Releasing and nulling the ball makes the next createFloatBall attach the manager again and
     * build a fresh ball.
     */
    public static void destroyFloatBall() {
        if (floatBall != null) {
            floatBall.release();
            floatBall = null;
        }
    }

    protected static void autoLogin(@NonNull Activity activity) {
        if (isInit) {
            activity.startActivity(AutoLoginActivity.newIntent(activity));
        } else {
            ToastUtils.show(AppUtils.getString(AppUtils.getResourceId("please_init_first", "string")));
        }
    }

    protected static void shareLink(Activity activity, String contentUrl, String quote) {
        // canShow is checked on every call, so a device that cannot show the share dialog gets the
        // fb_share_error toast instead.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .setQuote(quote)
                    .build();
            if (shareDialog == null) {
                shareDialog = new ShareDialog(activity);
            }
            shareDialog.show(content);
        } else {
            ToastUtils.showLong(AppUtils.getStringByName("fb_share_error"));
        }

    }

    protected static void sharePhoto(Activity activity, Bitmap bitmap) {
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            if (shareDialog == null) {
                shareDialog = new ShareDialog(activity);
            }
            shareDialog.show(content);
        } else {
            ToastUtils.showLong(AppUtils.getStringByName("fb_share_error"));
        }
    }

    /**
     * The ad calls pass straight through to AdUtils; the only AdUtils.initialize call here is in
     * init, when the region check returns false.
     */
    public static void showBannerAd(Activity activity) {
        AdUtils.showBanner(activity);
    }

    public static void closeBannerAd(Activity activity) {
        AdUtils.closeNativeAd(activity);
    }

    public static void showInterstitial(Activity activity){
        AdUtils.showInterstitialAd(activity);
    }

    public static void showRewardedVideo(Activity activity){
        AdUtils.showRewardedVideo(activity);
    }

    public static boolean isAdReady(Activity activity,int adType){
       return AdUtils.isAdReady(activity,adType);
    }

    /**
     * Despite its general name this logs to Firebase only, never to Facebook.
     */
    public static void logEvent(String eventName) {
        logFirebaseEvent(eventName,null);
    }

    public static void logFirebaseEvent(String eventName, Bundle params) {
        if(FqGame.mFirebaseAnalytics==null){
            return;
        }
        // A null params is replaced with an empty Bundle before it reaches Firebase.
        if (params == null) {
            params = new Bundle();
        }
        FqGame.mFirebaseAnalytics.logEvent(eventName,params);
    }

    public static void logFbEvent(String eventName) {
        logFbEventWithParams(eventName,null);
    }

    public static void logFbEventWithParams(String eventName, Bundle params) {
        if (facebookLogger==null) {
            return;
        }
        // A null params uses the logger's overload without parameters.
        if (params == null) {
            facebookLogger.logEvent(eventName);
        } else {
            facebookLogger.logEvent(eventName, params);
        }
    }

    //震动时长单位 millisecond
    public static void vibrate(Activity activity, long milliseconds) {
        // Vibrator.vibrate needs the VIBRATE permission declared in the host app's manifest.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    //跳转商店
    public static void openStoreListing(Activity activity,String packageName){
        String packageMarket = "com.android.vending";
        try {
            // An empty or null package name opens nothing and throws nothing, so the web fallback
            // is never reached.
            if (!TextUtils.isEmpty(packageName)) {
                final Uri marketUri = Uri.parse("market://details?id=" + packageName);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                // Pinning the intent to the Play Store package makes the start fail when that app
                // is missing, and the catch block then opens the web listing instead.
                myAppLinkToMarket.setPackage(packageMarket);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(myAppLinkToMarket);
            }
        } catch (Exception anfe) {
            anfe.printStackTrace();
            final Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(myAppLinkToMarket);
        }
    }

    /**
     * The first successful init only stores the install time. Later inits send the day-2 retention
     * as the Facebook tutorial-completion event and the day-7 retention as the added-to-cart
     * event, and each is marked in PreferenceStore so it goes out at most once.
     */
    private static void reportRetention(){
        if(PreferenceStore.getInstance().getInstallTime()==0){
            PreferenceStore.getInstance().saveInstallTime();
        }else {
            // For example, the first init on a day for which AppUtils.isSecondDay is true sends
            // and marks the event, and later inits see the mark and skip it.
            if(AppUtils.isSecondDay() && !PreferenceStore.getInstance().isD2Retained()){
                LogUtils.debug("FQSDK_LOG","commitFbD2Retention");
                logFbEvent(AppEventsConstants.EVENT_NAME_TUTORIAL_COMPLETION);
                PreferenceStore.getInstance().markD2Retention();
            }

            if(AppUtils.isSeventhDay() && !PreferenceStore.getInstance().isD7Retained()){
                LogUtils.debug("FQSDK_LOG","commitFbD7Retention");
                logFbEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART);
                PreferenceStore.getInstance().markD7Retention();
            }
        }
    }
}
