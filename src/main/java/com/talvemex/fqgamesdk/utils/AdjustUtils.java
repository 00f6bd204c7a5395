/*
 * Reports app events to the Adjust attribution SDK only when that library is bundled and
 * configured. A static initializer checks once whether the Adjust class can be loaded. init then
 * reads the app token and three event tokens from string resources and starts the SDK only if that
 * check passed and the app token is non-empty. Every tracking and lifecycle method does nothing
 * until init has succeeded, so init must be called first.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.google.gson.Gson;

public class AdjustUtils {
    /**
     * Set only by the static initializer; stays false when the Adjust classes are not on the
     * classpath.
     */
    private static boolean enabled = false;
    /**
     * Picks the sandbox environment in init when true, and the production environment otherwise.
     */
    private static boolean sandbox = false;
    /**
     * Becomes true only after init passes both checks, and gates every later call to the SDK.
     */
    private static boolean initialized = false;
    private static String appToken = "";
    private static String registerEventToken = "";
    private static String loginEventToken = "";
    private static String rechargeEventToken = "";

    static {
        try {
            // Class.forName throws ClassNotFoundException when the library is absent, which leaves
            // enabled false. On success the comparison is always true.
            enabled = null != Class.forName("com.adjust.sdk.Adjust");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.error("sIsAdjustReport", "" + enabled);
    }

    public static void init(Context context) {
        // Tokens are looked up by resource name and read even when tracking is off, so the event
        // tokens are filled whether or not the SDK starts.
        appToken = AppUtils.getString(AppUtils.getResourceId("adjust_app_token", "string"));
        registerEventToken = AppUtils.getString(AppUtils.getResourceId("adjust_register_event", "string"));
        loginEventToken = AppUtils.getString(AppUtils.getResourceId("adjust_login_event", "string"));
        rechargeEventToken = AppUtils.getString(AppUtils.getResourceId("adjust_recharge_event", "string"));
        // Returning here leaves initialized false, so every later tracking call is silently
        // skipped.
        if (!enabled || TextUtils.isEmpty(appToken)) {
            return;
        }
        initialized = true;
        LogUtils.error(AdjustUtils.class.getSimpleName(), "init");
        String environment = sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        // The three listeners only log attribution changes and event results; tracking does not
        // depend on them.
        config.setOnAttributionChangedListener(attribution -> {
            LogUtils.error(AdjustUtils.class.getSimpleName(), "onAttributionChanged :" + attribution.toString());
        });
        config.setOnEventTrackingSucceededListener(eventSuccess -> {
            LogUtils.error(AdjustUtils.class.getSimpleName(), "onFinishedEventTrackingSucceeded :" + new Gson().toJson(eventSuccess));
        });
        config.setOnEventTrackingFailedListener(eventFailure -> {
            LogUtils.error(AdjustUtils.class.getSimpleName(), "onFinishedEventTrackingFailed :" + new Gson().toJson(eventFailure));
        });
        // Hands the finished config to the SDK; the listeners must be set before this call to take
        // effect.
        Adjust.onCreate(config);
    }

    public static void onRegister() {
        if (!enabled || !initialized) {
            return;
        }
        LogUtils.error(AdjustUtils.class.getSimpleName(), "onRegister");
        AdjustEvent adjustEvent = new AdjustEvent(registerEventToken);
        Adjust.trackEvent(adjustEvent);
    }

    public static void onLogin() {
        if (!enabled || !initialized) {
            return;
        }
        LogUtils.error(AdjustUtils.class.getSimpleName(), "onLogin");
        AdjustEvent adjustEvent = new AdjustEvent(loginEventToken);
        Adjust.trackEvent(adjustEvent);
    }

    public static void onRecharge(double orderAmount, String currency) {
        if (!enabled || !initialized) {
            return;
        }
        LogUtils.error(AdjustUtils.class.getSimpleName(), "onRecharge");
        AdjustEvent adjustEvent = new AdjustEvent(rechargeEventToken);
        // Attaches the amount and currency code to the event, e.g. onRecharge(4.99, "USD") reports
        // revenue 4.99 in USD.
        adjustEvent.setRevenue(orderAmount, currency);
        Adjust.trackEvent(adjustEvent);
    }

    public static void onResume() {
        if (!enabled || !initialized) {
            return;
        }
        LogUtils.error(AdjustUtils.class.getSimpleName(), "onResume");
        Adjust.onResume();
    }

    public static void onPause() {
        if (!enabled || !initialized) {
            return;
        }
        LogUtils.error(AdjustUtils.class.getSimpleName(), "onPause");
        Adjust.onPause();
    }

}
