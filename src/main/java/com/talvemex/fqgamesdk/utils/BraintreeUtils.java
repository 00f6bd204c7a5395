/*
 * Opens the PayPal payment activity only when the Braintree classes can be loaded, a check made
 * once by the static initializer; otherwise launchPayPal does nothing.
 */
package com.talvemex.fqgamesdk.utils;

import android.app.Activity;

import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.paypal.PayPalActivity;

public class BraintreeUtils {
    private static boolean braintreeAvailable = false;

    static {
        try {
            // A ClassNotFoundException leaves the flag false.
            braintreeAvailable = null != Class.forName("com.braintreepayments.api.BraintreeFragment");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.error("sIsBraintreeReport", "" + braintreeAvailable);
    }

    public static void launchPayPal(Activity activity, PaymentInfo paymentInfo) {
        if (!braintreeAvailable) {
            return;
        }
        activity.startActivity(PayPalActivity.createIntent(activity, paymentInfo));
    }

}
