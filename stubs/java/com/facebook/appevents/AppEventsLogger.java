// Stand-in for the Facebook SDK's AppEventsLogger (the Facebook SDK is not rebuilt here): events
// are kept in memory instead of being sent to Facebook. Each logged event is a Bundle of its
// parameters plus EVENT_NAME and, when given, VALUE_TO_SUM.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final String EVENT_NAME = "_eventName";
    public static final String VALUE_TO_SUM = "_valueToSum";
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";

    /** Every event logged in this process, oldest first. */
    public static final List<Bundle> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        FacebookSdk.sdkInitialize(context);
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        log(EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), event);
    }

    private static void log(String eventName, Double valueToSum, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString(EVENT_NAME, eventName);
        if (valueToSum != null) {
            event.putDouble(VALUE_TO_SUM, valueToSum);
        }
        loggedEvents.add(event);
    }
}
