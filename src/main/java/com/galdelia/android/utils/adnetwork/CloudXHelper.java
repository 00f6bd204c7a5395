package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions to convert CloudX's ad object into JSONObject
 */
public class CloudXHelper extends BaseAdNetworkHelper {
    // Keys to extract data from implementation classes
    private static final String METHOD_REVENUE = "getRevenue";
    private static final String METHOD_NETWORK_NAME = "getNetworkName";
    private static final String METHOD_AD_UNIT_ID = "getAdUnitId";
    private static final String METHOD_PLACEMENT = "getPlacement";

    // Keys for JSON object
    public static final String KEY_REVENUE = "revenue";
    public static final String KEY_NETWORK_NAME = "network_name";
    public static final String KEY_AD_UNIT_ID = "ad_unit_id";
    public static final String KEY_PLACEMENT = "placement";

    static {
        logTag = CloudXHelper.class.getSimpleName();
        helperObjectName = "CloudX";
    }

    /**
     * A revenue the ad object does not give reads 0; a missing string value is left out.
     */
    public static JSONObject convertToJsonObject(Object cloudXAd) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_REVENUE, getDouble(cloudXAd, METHOD_REVENUE, KEY_REVENUE));
            json.put(KEY_NETWORK_NAME, getString(cloudXAd, METHOD_NETWORK_NAME, KEY_NETWORK_NAME));
            json.put(KEY_AD_UNIT_ID, getString(cloudXAd, METHOD_AD_UNIT_ID, KEY_AD_UNIT_ID));
            json.put(KEY_PLACEMENT, getString(cloudXAd, METHOD_PLACEMENT, KEY_PLACEMENT));
        } catch (JSONException e) {
            Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
        }
        return json;
    }
}
