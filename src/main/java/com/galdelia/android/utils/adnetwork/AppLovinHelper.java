/*
 * Converts an AppLovin ad info object into a JSON revenue record, mostly through single reflected
 * getters on that object. Two values need a chain of calls: the format object's display name, and
 * the country code reached from the SDK singleton (obtained by a static getInstance(Context))
 * through its configuration. Those chains call Reflection directly inside their own try/catch, so
 * a failure anywhere in a chain gives null for that one key and does not stop the rest. The
 * currency is not read from the object at all but fixed to a constant.
 */
package com.galdelia.android.utils.adnetwork;

import android.content.Context;
import android.util.Log;

import com.galdelia.android.utils.Reflection;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinHelper extends BaseAdNetworkHelper {
    /**
     * Every record gets this currency regardless of what the ad object holds.
     */
    private static final String DEFAULT_CURRENCY = "USD";

    public static final String KEY_REVENUE = "revenue";
    public static final String KEY_AD_UNIT_ID = "ad_unit_id";
    public static final String KEY_AD_REVENUE_CURRENCY = "ad_revenue_currency";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_NETWORK_NAME = "network_name";
    public static final String KEY_FORMAT = "format";
    public static final String KEY_PLACEMENT = "placement";
    public static final String KEY_NETWORK_PLACEMENT = "network_placement";
    public static final String KEY_CREATIVE_ID = "creative_id";
    public static final String KEY_REVENUE_PRECISION = "revenue_precision";

    /**
     * The SDK class is named as a string and resolved only when getCountry runs; any exception
     * from that lookup is caught there and the country stays null.
     */
    private static final String APPLOVIN_SDK_CLASS = "com.applovin.sdk.AppLovinSdk";

    private static final String METHOD_INSTANCE = "getInstance";
    private static final String METHOD_CONFIGURATION = "getConfiguration";
    private static final String METHOD_COUNTRY_CODE = "getCountryCode";
    private static final String METHOD_REVENUE = "getRevenue";
    private static final String METHOD_NETWORK_NAME = "getNetworkName";
    private static final String METHOD_AD_UNIT_ID = "getAdUnitId";
    private static final String METHOD_FORMAT = "getFormat";
    private static final String METHOD_DISPLAY_NAME = "getDisplayName";
    private static final String METHOD_PLACEMENT = "getPlacement";
    private static final String METHOD_NETWORK_PLACEMENT = "getNetworkPlacement";
    private static final String METHOD_CREATIVE_ID = "getCreativeId";
    private static final String METHOD_REVENUE_PRECISION = "getRevenuePrecision";

    static {
        logTag = AppLovinHelper.class.getSimpleName();
        helperObjectName = "AppLovin";
    }

    /**
     * Converts the AppLovin adapterResponseInfo to JSONObject.
     *
     * @param context           - context, used to get the country data
     * @param adapterResponseInfo - AppLovin's adapterResponseInfo object
     * @return - JSONObject with all data from the adapterResponseInfo
     */
    public static JSONObject convertToJsonObject(Context context, Object adapterResponseInfo) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Revenue is put first with put(String, double), which throws JSONException for NaN or
            // infinite values; that ends the block, so every later key would be missing while the
            // record is still returned.
            jsonObj.put(KEY_REVENUE, getRevenue(adapterResponseInfo));
            jsonObj.put(KEY_AD_REVENUE_CURRENCY, DEFAULT_CURRENCY);
            jsonObj.put(KEY_COUNTRY, getCountry(context));
            jsonObj.put(KEY_NETWORK_NAME, getNetworkName(adapterResponseInfo));
            jsonObj.put(KEY_AD_UNIT_ID, getAdUnitId(adapterResponseInfo));
            jsonObj.put(KEY_FORMAT, getAdFormatName(adapterResponseInfo));
            jsonObj.put(KEY_PLACEMENT, getPlacement(adapterResponseInfo));
            jsonObj.put(KEY_NETWORK_PLACEMENT, getNetworkPlacement(adapterResponseInfo));
            jsonObj.put(KEY_CREATIVE_ID, getCreativeId(adapterResponseInfo));
            jsonObj.put(KEY_REVENUE_PRECISION, getRevenuePrecision(adapterResponseInfo));
        } catch (JSONException e) {
            Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
        }
        return jsonObj;
    }

    private static double getRevenue(Object obj) {
        return getDouble(obj, METHOD_REVENUE, KEY_REVENUE);
    }

    private static String getCountry(Context context) {
        String countryCode = null;
        try {
            // The context is passed as the single Context argument of getInstance; if no instance
            // comes back, null is returned before the configuration chain is tried.
            Object sdk = Reflection.runStaticMethod(
                APPLOVIN_SDK_CLASS,
                METHOD_INSTANCE,
                new Class[]{Context.class},
                context
            );
            if (sdk == null) {
                return countryCode;
            }
            // Both calls share one try, so if getConfiguration fails, getCountryCode never runs
            // and countryCode stays null; a null country then removes the country key from the
            // JSON.
            Object configuration = Reflection.runInstanceMethod(sdk, METHOD_CONFIGURATION, null);
            countryCode = (String) Reflection.runInstanceMethod(configuration,
                    METHOD_COUNTRY_CODE, null);
        } catch (Exception e) {
            Log.d(logTag, "Error while getting countryCode data from " +
                helperObjectName + " object", e);
        }
        return countryCode;
    }

    private static String getNetworkName(Object obj) {
        return getString(obj, METHOD_NETWORK_NAME, KEY_NETWORK_NAME);
    }

    private static String getAdUnitId(Object obj) {
        return getString(obj, METHOD_AD_UNIT_ID, KEY_AD_UNIT_ID);
    }

    private static String getAdFormatName(Object obj) {
        String format = null;
        try {
            // The format getter returns an object rather than text, so its display name is read by
            // a second call; a failure at either step leaves format null and the format key is
            // omitted.
            Object adFormat = Reflection.runInstanceMethod(obj, METHOD_FORMAT, null);
            format = (String) Reflection.runInstanceMethod(adFormat, METHOD_DISPLAY_NAME, null);
        } catch (Exception e) {
            Log.d(logTag, "Error while getting adFormatName data from " +
                helperObjectName + " object", e);
        }
        return format;
    }

    private static String getPlacement(Object obj) {
        return getString(obj, METHOD_PLACEMENT, KEY_PLACEMENT);
    }

    private static String getNetworkPlacement(Object obj) {
        return getString(obj, METHOD_NETWORK_PLACEMENT, KEY_NETWORK_PLACEMENT);
    }

    private static String getCreativeId(Object obj) {
        return getString(obj, METHOD_CREATIVE_ID, KEY_CREATIVE_ID);
    }

    /**
     * Unlike the CAS helper, precision is passed through as whatever String the getter returns,
     * with no mapping to labels.
     */
    private static String getRevenuePrecision(Object obj) {
        return getString(obj, METHOD_REVENUE_PRECISION, KEY_REVENUE_PRECISION);
    }
}
