/*
 * Builds string keys that identify events, purchases and ad revenue records. Overloads with more
 * than one part join their arguments in order with "." between them. Numbers go through
 * Integer.toString and Double.toString, and other values use string concatenation, so a null text
 * argument appears as "null". The ad-revenue overload takes a network-specific id from the posted
 * parameters and falls back to the impression id. The Transaction overload joins seven of the
 * transaction's getters.
 */
package com.galdelia.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventKey {



    public static String getEventKey(String eventName) {
        // A bare name is its own key, and no part is escaped, so name "a.b" alone gives the same
        // key as name "a" with tag "b".
        return eventName;
    }

    public static String getEventKey(String eventName, String eventTag) {
        return eventName + "." +eventTag;
    }

    public static String getEventKey(String eventName, int eventValue) {
        return eventName + "." + Integer.toString(eventValue);
    }

    public static String getEventKey(String eventName, String eventTag, int quantity, double unitPrice) {
        // For example, ("buy", "gold", 3, 0.99) gives "buy.gold.3.0.99". Double.toString always
        // writes a decimal point, so a price of 2 appears as "2.0".
        return eventName + "." + eventTag + "." + Integer.toString(quantity) + "." + Double.toString(unitPrice);
    }

    public static String getEventKey(String eventName, String eventTag, int quantity, double unitPrice, String value1, String value2) {
        return eventName + "." + eventTag + "." + Integer.toString(quantity) + "." + Double.toString(unitPrice) + "." + value1 + "." + value2;
    }

    public static String getEventKey(String eventName, String eventTag, int quantity, double unitPrice, String value1, String value2, String value3) {
        return eventName + "." + eventTag + "." + Integer.toString(quantity) + "." + Double.toString(unitPrice) + "." + value1 + "." + value2 + "." + value3;
    }

    // Known ad networks are keyed by their own id field; others fall back to the impression id.
    public static String getEventKey(String networkName, JSONObject postParams, String impressionId){
        // A missing id field throws JSONException and also falls back to the impression id, and so
        // does a null impression object (text that did not parse), whose fields are then left out
        // of the request.
        try {
            // Switching on a null network name throws NullPointerException, and the catch turns it
            // into "ad_revenue.null." followed by the impression id.
            switch (networkName) {
                case "ironsource":
                   return  "ad_revenue." + networkName + "." + postParams.get("auction_id").toString();
                case "admob":
                    // For example, "admob" with ad_unit_id "u1" gives "ad_revenue.admob.u1".
                    return "ad_revenue." + networkName + "." + postParams.get("ad_unit_id").toString();
                case "applovin":
                    return "ad_revenue." + networkName + "." + postParams.get("ad_unit_id").toString();
                case "hyperbid":
                    return "ad_revenue." + networkName + "." + postParams.get("adsource_id").toString();
                case "topon":
                    return "ad_revenue." + networkName + "." + postParams.get("adsource_id").toString();
            }
            // Any other network, such as "unity", is keyed as "ad_revenue.unity." followed by the
            // impression id.
            return "ad_revenue." + networkName + "." + impressionId;
        } catch(JSONException | NullPointerException e) {
            // The stack trace goes to standard error and a key is still returned, so callers never
            // see these exceptions.
            e.printStackTrace();
            return  "ad_revenue." + networkName + "." + impressionId;
        }
    }

    public static String getEventKey(Transaction transaction) {
        // The fields follow a fixed order: product id, currency code, quantity, unit price,
        // receipt id, user id and purchase data. A null transaction throws NullPointerException,
        // which this method does not catch.
        return transaction.getProductId() + "." + transaction.getCurrencyCode() + "." + Integer.toString(transaction.getQuantity()) + "." + Double.toString(transaction.getUnitPrice())
                + "." + transaction.getReceiptId() + "." + transaction.getUserId() + "." + transaction.getPurchaseData();
    }
}
