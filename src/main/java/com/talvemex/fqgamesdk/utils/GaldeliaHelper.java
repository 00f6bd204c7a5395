/*
 * Forwards register, login and purchase events to the Galdelia SDK when its class is on the
 * classpath and an app token string resource is set. init creates and connects the SDK instance.
 * Each event method returns silently until enabled, initialized and the instance are all in place,
 * so calls made before init are dropped, not queued.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.galdelia.android.GaldeliaSDK;

public class GaldeliaHelper {

    /**
     * True only when the Galdelia class is found on the classpath at load time.
     */
    private static boolean enabled = false;

    private static boolean initialized = false;

    private static String appToken = "";

    private static String registerEvent = "register";

    private static String loginEvent = "login";

    private static GaldeliaSDK galdeliaSdk = null;

    static {
        try {
            enabled = null != Class.forName("com.galdelia.android.GaldeliaSDK");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.error("sIsGaldeliaReport", "" + enabled);
    }

    public static void init(Context context) {
        // Read before the enabled check, so appToken holds the resource value even when the SDK is
        // absent.
        appToken = AppUtils.getString(AppUtils.getResourceId("galdelia_app_token", "string"));

        // A token equal to the text "null" is treated as missing.
        if (!enabled || TextUtils.isEmpty(appToken) || appToken.equals("null")) {
            return;
        }

        // Set before the SDK calls, so the event methods also check galdeliaSdk for null.
        initialized = true;

        LogUtils.error("GaldeliaUtils", "init");
        galdeliaSdk = GaldeliaSDK.getInstance(context, appToken);
        galdeliaSdk.connect();
    }

    public static void onRegister() {
        if (!enabled || !initialized || galdeliaSdk == null) {
            return;
        }
        LogUtils.error("GaldeliaUtils", "onRegister");
        galdeliaSdk.eventWithName(registerEvent);
    }

    public static void onLogin() {
        if (!enabled || !initialized || galdeliaSdk == null) {
            return;
        }
        LogUtils.error("GaldeliaUtils", "onLogin");
        galdeliaSdk.eventWithName(loginEvent);
    }

    public static void onRecharge(Purchase purchase, Double amount, String currencyCode) {
        if (!enabled || !initialized || galdeliaSdk == null) {
            return;
        }
        LogUtils.error("GaldeliaUtils", "onRecharge");
        // Only the first product of the purchase is reported, with quantity 1; a purchase with no
        // products throws IndexOutOfBoundsException here.
        String productId = purchase.getProducts().get(0);
        String orderData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        // The raw purchase JSON and its signature are passed along with the product, currency and
        // amount.
        galdeliaSdk.transaction(productId, currencyCode, 1, amount, orderData, signature);
    }

}
