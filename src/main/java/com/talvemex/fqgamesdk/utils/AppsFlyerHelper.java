/*
 * Reports login, registration and purchase events to AppsFlyer, but only when its library is on
 * the classpath and a dev key string resource is set. A static block checks once, at class load,
 * whether the class is present. init then configures and starts the tracker and sets the
 * initialized flag. Every event method returns early, and isReady returns false, until both flags
 * are true. Events are sent with the context from AppUtils, not the one passed to init.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {

    /**
     * Set in the static block; Class.forName throws rather than returning null, so this is true
     * exactly when the class can be loaded.
     */
    private static boolean isAvailable = false;

    private static boolean initialized = false;

    static {
        try {
            isAvailable = null != Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.info("sIsAppsFlyerAvailable", "" + isAvailable);
    }

    public static void init(Context context) {
        if (!isAvailable) {
            return;
        }

        String appsFlyerDevKey = AppUtils.getString(AppUtils.getResourceId("appsflyer_dev_key", "string"));

        // A resource holding the literal text "null" counts as unset, the same as an empty one.
        if (appsFlyerDevKey.isEmpty() || appsFlyerDevKey.equals("null")) {
            return;
        }


        AppsFlyerLib.getInstance().init(appsFlyerDevKey, null, context);

        LogUtils.info("AppsFlyerUtils", "init AppsFlyer");

        AppsFlyerLib.getInstance().start(context);

        AppsFlyerLib.getInstance().setDebugLog(true);

        // Set last, so an exception from the SDK calls above leaves every event method a no-op.
        initialized = true;
    }

    public static void logLoginEvent() {
        if (!isAvailable || !initialized) {
            return;
        }
        LogUtils.info("AppsFlyerUtils", "logLoginEvent");

        AppsFlyerLib.getInstance().logEvent(AppUtils.getContext(), "af_login", null);
    }

    public static void logRegisterEvent(String method) {
        if (!isAvailable || !initialized) {
            return;
        }
        LogUtils.info("AppsFlyerUtils", "logRegisterEvent");

        Map<String, Object> eventValue = new HashMap<>();


        eventValue.put("af_registration_method", method);// 注册方式

        AppsFlyerLib.getInstance().logEvent(AppUtils.getContext(), "af_complete_registration", eventValue);
    }

    public static void logPurchaseEvent(PaymentInfo paymentInfo, String amount, String currency) {
        if (!isAvailable || !initialized) {
            return;
        }
        LogUtils.info("AppsFlyerUtils", "logPurchaseEvent");

        Map<String, Object> eventValue = new HashMap<>();

        // Throws NumberFormatException for non-numeric text and NullPointerException for null, and
        // no event is sent in either case; "4.99" is sent as the double 4.99.
        eventValue.put("af_revenue", Double.parseDouble(amount));
        eventValue.put("af_currency", currency);// 币种
        eventValue.put("af_quantity", 1);//购买数量
        eventValue.put("af_content_id", paymentInfo.getProductCode());
        // The CP bill number is used as both the order id and the receipt id.
        eventValue.put("order_id", paymentInfo.getCpBillNo());
        eventValue.put("af_receipt_id", paymentInfo.getCpBillNo());

        AppsFlyerLib.getInstance().logEvent(AppUtils.getContext(), "af_purchase", eventValue);
    }

    public static boolean isReady() {
        return  isAvailable && initialized;
    }

}
