/*
 * Turns a CAS impression object into a JSON revenue record using the base class's reflected
 * getters. Ad unit, creative and network come through as strings, revenue comes from the getCpm
 * value as a double, and two coded values are translated to text labels: the int price accuracy
 * and the ad type, whose enum is reduced to an int through its toFlag method. Unknown or
 * unreadable codes end up as the label "none", except a failed accuracy read (see getPrecision).
 */
package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CASHelper extends BaseAdNetworkHelper {
    public static final String KEY_AD_UNIT = "ad_unit_id";
    public static final String KEY_CREATIVE_ID = "creative_id";
    public static final String KEY_FORMAT = "format";
    public static final String KEY_AD_NETWORK = "network_name";
    public static final String KEY_REVENUE = "revenue";
    public static final String KEY_PRECISION = "revenue_precision";

    private static final String METHOD_AD_TYPE = "getAdType";
    private static final String METHOD_AD_UNIT_ID = "getIdentifier";
    private static final String METHOD_CREATIVE_ID = "getCreativeIdentifier";
    private static final String METHOD_AD_NETWORK = "getNetwork";
    /**
     * The revenue key takes the value returned by getCpm unchanged, with no scaling.
     */
    private static final String METHOD_REVENUE = "getCpm";
    private static final String METHOD_PRECISION = "getPriceAccuracy";

    static {
        logTag = CASHelper.class.getSimpleName();
        helperObjectName = "CAS";
    }

    /**
     * Converts the CAS ad impression to JSONObject.
     *
     * @param impressionData - CAS's ad impression object
     * @return - JSONObject with all data from the object
     */
    public static JSONObject convertToJsonObject(Object impressionData) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Null strings remove their keys; a NaN or infinite revenue makes put throw, which
            // skips the precision and format keys but keeps those already written.
            jsonObj.put(KEY_AD_UNIT, getAdUnitId(impressionData));
            jsonObj.put(KEY_CREATIVE_ID, getCreativeId(impressionData));
            jsonObj.put(KEY_AD_NETWORK, getAdNetwork(impressionData));
            jsonObj.put(KEY_REVENUE, getRevenue(impressionData));
            jsonObj.put(KEY_PRECISION, getPrecision(impressionData));
            jsonObj.put(KEY_FORMAT, getFormat(impressionData));
        } catch (JSONException e) {
            Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
        }
        return jsonObj;
    }

    private static String getAdUnitId(Object obj) {
        return getString(obj, METHOD_AD_UNIT_ID, KEY_AD_UNIT);
    }

    private static String getCreativeId(Object obj) {
        return getString(obj, METHOD_CREATIVE_ID, KEY_CREATIVE_ID);
    }

    private static String getAdNetwork(Object obj) {
        return getString(obj, METHOD_AD_NETWORK, KEY_AD_NETWORK);
    }

    private static double getRevenue(Object obj) {
        return getDouble(obj, METHOD_REVENUE, KEY_REVENUE);
    }

    private static String getPrecision(Object obj) {
        String precision = "none";
        // getInt returns 0 when the getter is missing or returns null, so that case is labelled
        // "floor"; a code outside 0 to 2, for example 5, keeps "none".
        int val = getInt(obj, METHOD_PRECISION, KEY_PRECISION);
        switch (val) {
            case 0:
                precision = "floor";
                break;
            case 1:
                precision = "bid";
                break;
            case 2:
                precision = "undisclosed";
                break;
        }
        return precision;
    }

    private static String getFormat(Object obj) {
        String format = "none";
        // getIntFromEnum calls toFlag on the returned enum and gives 0 on any failure; 0 has no
        // case, so it keeps "none", while for example flag 4 becomes "rewarded".
        int val = getIntFromEnum(obj, METHOD_AD_TYPE, KEY_FORMAT);
        switch (val) {
            case 1:
                format = "banner";
                break;
            case 2:
                format = "interstitial";
                break;
            case 3:
                format = "native";
                break;
            case 4:
                format = "rewarded";
                break;
        }
        return format;
    }
}
