/*
 * Builds a flat JSON record of an AdMob ad-revenue event from two objects typed only as Object,
 * reading each value by calling a getter by name through the base class's reflection helpers. The
 * value object supplies precision, micros and currency, and the ad object supplies the ad unit id
 * directly and the adapter class name and response id through its nested response-info object. A
 * getter that cannot be invoked yields the base default (0 for numbers, null for strings) instead
 * of throwing.
 */
package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobHelper extends BaseAdNetworkHelper {
    public static final String KEY_PRECISION_TYPE = "precision_type";
    public static final String KEY_VALUE_MICROS = "value_micros";
    public static final String KEY_CURRENCY_CODE = "currency_code";
    public static final String KEY_AD_UNIT_ID = "ad_unit_id";
    public static final String KEY_MEDIATION_ADAPTER_CLASS = "mediation_adapter_class_name";
    public static final String KEY_RESPONSE_ID = "response_id";

    // ad value methods
    private static final String METHOD_PRECISION_TYPE = "getPrecisionType";
    /**
     * These names are resolved at runtime, so each must match the SDK's getter exactly; a mismatch
     * only logs an error and leaves that value at its default.
     */
    private static final String METHOD_VALUE_MICROS = "getValueMicros";
    private static final String METHOD_CURRENCY_CODE = "getCurrencyCode";

    // ad response methods
    private static final String METHOD_AD_UNIT_ID = "getAdUnitId";
    private static final String METHOD_MEDIATION_ADAPTER_CLASS = "getMediationAdapterClassName";
    private static final String METHOD_RESPONSE_ID = "getResponseId";
    private static final String METHOD_RESPONSE_INFO = "getResponseInfo";

    static {
        // These assign the base class's static fields, which every helper shares, so log messages
        // carry the names set by whichever helper class was initialized most recently.
        logTag = AdMobHelper.class.getSimpleName();
        helperObjectName = "AdMob";
    }

    /**
     * Converts AdValue and ad objects to JSONObject.
     *
     * @param data     - AdMob's AdValue object
     * @param response - AdMob's ad object providing the ad unit id and response info
     * @return - JSONObject with all data from the object
     */
    public static JSONObject convertToJsonObject(Object data, Object response) {
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a currency, ad unit id, adapter
            // class or response id that cannot be read is left out, while the int and long fields
            // are always written (0 when unavailable).
            jsonObj.put(KEY_PRECISION_TYPE, getPrecisionType(data));
            jsonObj.put(KEY_VALUE_MICROS, getValueMicros(data));
            jsonObj.put(KEY_CURRENCY_CODE, getCurrencyCode(data));

            jsonObj.put(KEY_AD_UNIT_ID, getAdUnitId(response));
            jsonObj.put(KEY_MEDIATION_ADAPTER_CLASS, getMediationAdapterClassName(response));
            jsonObj.put(KEY_RESPONSE_ID, getResponseId(response));
        } catch (JSONException e) {
            Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
        }
        return jsonObj;
    }

    // ad value getters

    private static int getPrecisionType(Object obj) {
        return getInt(obj, METHOD_PRECISION_TYPE, KEY_PRECISION_TYPE);
    }

    private static long getValueMicros(Object obj) {
        return getLong(obj, METHOD_VALUE_MICROS, KEY_VALUE_MICROS);
    }

    private static String getCurrencyCode(Object obj) {
        return getString(obj, METHOD_CURRENCY_CODE, KEY_CURRENCY_CODE);
    }

    // ad response getters

    private static String getAdUnitId(Object obj) {
        return getString(obj, METHOD_AD_UNIT_ID, KEY_AD_UNIT_ID);
    }

    private static String getMediationAdapterClassName(Object obj) {
        // The response info is fetched again in each of the two getters that need it, so
        // getResponseInfo runs twice per conversion; the third argument only labels the log
        // message.
        Object responseInfo = getObject(obj, METHOD_RESPONSE_INFO, METHOD_RESPONSE_INFO);
        return getString(responseInfo, METHOD_MEDIATION_ADAPTER_CLASS,KEY_MEDIATION_ADAPTER_CLASS);
    }

    private static String getResponseId(Object obj) {
        Object responseInfo = getObject(obj, METHOD_RESPONSE_INFO, METHOD_RESPONSE_INFO);
        return getString(responseInfo, METHOD_RESPONSE_ID,  KEY_RESPONSE_ID);
    }
}
