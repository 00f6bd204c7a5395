/*
 * Flattens a TradPlus ad impression data object, received as a plain Object, into a JSONObject of
 * nine fields, all read as strings. convertToJsonObject calls one private getter per field, and
 * each getter passes a member name and its JSON key to the inherited getString. The static
 * initializer sets the inherited logTag and helperObjectName and also turns on useFields, in line
 * with the member names below.
 */
package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions to convert TradPlus's ad impression data object into JSONObject
 */
public class TradPlusHelper extends BaseAdNetworkHelper {
    // Keys to extract data from implementation classes
    private static final String METHOD_AD_TYPE = "format"; // using "public String format;" instead of "public String getFormat()"
    /**
     * Member names on the impression object, paired with the KEY_ values below. Several differ
     * from their output key; for example, bucketId becomes ab_test and isoCode becomes country.
     */
    private static final String METHOD_AD_UNIT_ID = "tpAdUnitId";
    private static final String METHOD_AD_NETWORK = "adSourceName";
    private static final String METHOD_REVENUE = "ecpm";
    private static final String METHOD_PRECISION = "ecpmPrecision";
    private static final String METHOD_PLACEMENT = "adSourcePlacementId";
    private static final String METHOD_BUCKET = "bucketId";
    private static final String METHOD_SEGMENT = "segmentId";
    private static final String METHOD_COUNTRY = "isoCode";

    // Keys for JSON object
    public static final String KEY_FORMAT = "format";
    public static final String KEY_AD_UNIT = "ad_unit_id";
    public static final String KEY_AD_NETWORK = "network_name";
    public static final String KEY_REVENUE = "revenue";
    public static final String KEY_PRECISION = "revenue_precision";
    public static final String KEY_PLACEMENT = "placement";
    public static final String KEY_AB_TEST = "ab_test";
    public static final String KEY_SEGMENT = "segment";
    public static final String KEY_COUNTRY = "country";

    static {
        logTag = TradPlusHelper.class.getSimpleName();
        helperObjectName = "TradPlus";
        // Set to true here only. TopOnHelper leaves this flag untouched, and its METHOD_ names are
        // getter names.
        useFields = true;
    }

    /**
     * Puts fields in a different order from the key declarations. Since every value comes from
     * getString, a null result removes that key rather than storing null.
     */
    public static JSONObject convertToJsonObject(Object adImpressionData) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_AD_UNIT, getAdUnitId(adImpressionData));
            json.put(KEY_AD_NETWORK, getAdNetwork(adImpressionData));
            // Revenue comes from ecpm read as a String, so the JSON carries it as text, not as a
            // number.
            json.put(KEY_REVENUE, getRevenue(adImpressionData));
            json.put(KEY_PRECISION, getPrecision(adImpressionData));
            json.put(KEY_FORMAT, getFormat(adImpressionData));
            json.put(KEY_SEGMENT, getSegmentId(adImpressionData));
            // The bucket id is stored under ab_test, not under a bucket key.
            json.put(KEY_AB_TEST, getBucketId(adImpressionData));
            json.put(KEY_COUNTRY, getCountry(adImpressionData));
            json.put(KEY_PLACEMENT, getPlacementId(adImpressionData));
        } catch (JSONException e) {
            Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
        }
        return json;
    }

    private static String getAdUnitId(Object impressionData) {
        return getString(impressionData, METHOD_AD_UNIT_ID, KEY_AD_UNIT);
    }

    private static String getSegmentId(Object impressionData) {
        return getString(impressionData, METHOD_SEGMENT, KEY_SEGMENT);
    }

    private static String getAdNetwork(Object impressionData) {
        return getString(impressionData, METHOD_AD_NETWORK, KEY_AD_NETWORK);
    }

    private static String getRevenue(Object impressionData) {
        return getString(impressionData, METHOD_REVENUE, KEY_REVENUE);
    }

    private static String getPrecision(Object impressionData) {
        return getString(impressionData, METHOD_PRECISION, KEY_PRECISION);
    }

    private static String getFormat(Object impressionData) {
        return getString(impressionData, METHOD_AD_TYPE, KEY_FORMAT);
    }

    private static String getBucketId(Object impressionData) {
        return getString(impressionData, METHOD_BUCKET, KEY_AB_TEST);
    }

    private static String getPlacementId(Object impressionData) {
        return getString(impressionData, METHOD_PLACEMENT, KEY_PLACEMENT);
    }

    private static String getCountry(Object impressionData) {
        return getString(impressionData, METHOD_COUNTRY, KEY_COUNTRY);
    }
}
