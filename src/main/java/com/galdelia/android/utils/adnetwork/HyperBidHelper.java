/*
 * Flattens a HyperBid ATAdInfo object into a JSON record of 23 keys, each read by calling a
 * no-argument getter named in the METHOD constants. Int values go through getInt, doubles through
 * getDouble and text through getString, so an unreadable value becomes 0, 0.0 or null
 * respectively. Because put with null removes a key, every numeric key is always present while a
 * string key appears only when its getter returned text. The conversion never throws: lookup
 * errors are logged in the base class and JSON errors are logged here, returning whatever was
 * built so far.
 */
package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperBidHelper extends BaseAdNetworkHelper {
    public static final String KEY_NETWORK_FIRM_ID = "network_firm_id";
    public static final String KEY_AD_SOURCE_ID = "adsource_id";
    public static final String KEY_AD_SOURCE_INDEX = "adsource_index";
    public static final String KEY_ECPM = "ecpm";
    public static final String KEY_HEADER_BIDDING_ADSOURCE = "is_header_bidding_adsource";
    public static final String KEY_SHOW_ID = "show_id";
    public static final String KEY_PUBLISHER_REVENUE = "publisher_revenue";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_COUNTRY = "country";
    /**
     * Public so code that builds or reads these records can refer to the same JSON names.
     */
    public static final String KEY_HYPERBID_PLACEMENT_ID = "hyper_bid_placement_id";
    public static final String KEY_HYPERBID_AD_FORMAT = "hyper_bid_ad_format";
    public static final String KEY_ECPM_PRECISION = "ecpm_precision";
    public static final String KEY_AD_NETWORK_TYPE = "ad_network_type";
    public static final String KEY_NETWORK_PLACEMENT_ID = "network_placement_id";
    public static final String KEY_ECPM_LEVEL = "ecpm_level";
    public static final String KEY_SEGMENT_ID = "segment_id";
    public static final String KEY_SCENARIO_ID = "scenario_id";
    public static final String KEY_SCENARIO_REWARD_NAME = "scenario_reward_name";
    public static final String KEY_SCENARIO_REWARD_NUMBER = "scenario_reward_number";
    public static final String KEY_SUB_CHANNEL = "sub_channel";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CUSTOM_RULE = "custom_rule";
    public static final String KEY_REWARD_USER_CUSTOM_DATA = "reward_user_custom_data";

    /**
     * Each name is looked up on the object's class at runtime, so a typo or an SDK rename produces
     * no compile error, only a logged error and the default value for that key.
     */
    private static final String METHOD_NETWORK_FIRM_ID = "getNetworkFirmId";
    private static final String METHOD_AD_SOURCE_ID = "getAdsourceId";
    private static final String METHOD_AD_SOURCE_INDEX = "getAdsourceIndex";
    private static final String METHOD_ECPM = "getEcpm";
    private static final String METHOD_HEADER_BIDDING_ADSOURCE = "isHeaderBiddingAdsource";
    private static final String METHOD_SHOW_ID = "getShowId";
    private static final String METHOD_PUBLISHER_REVENUE = "getPublisherRevenue";
    private static final String METHOD_CURRENCY = "getCurrency";
    private static final String METHOD_COUNTRY = "getCountry";
    private static final String METHOD_HYPERBID_PLACEMENT_ID = "getHyperBidPlacementId";
    private static final String METHOD_HYPERBID_AD_FORMAT = "getHyperBidAdFormat";
    private static final String METHOD_ECPM_PRECISION = "getEcpmPrecision";
    private static final String METHOD_AD_NETWORK_TYPE = "getAdNetworkType";
    private static final String METHOD_NETWORK_PLACEMENT_ID = "getNetworkPlacementId";
    private static final String METHOD_ECPM_LEVEL = "getEcpmLevel";
    private static final String METHOD_SEGMENT_ID = "getSegmentId";
    private static final String METHOD_SCENARIO_ID = "getScenarioId";
    private static final String METHOD_SCENARIO_REWARD_NAME = "getScenarioRewardName";
    private static final String METHOD_SCENARIO_REWARD_NUMBER = "getScenarioRewardNumber";
    private static final String METHOD_SUB_CHANNEL = "getSubChannel";
    private static final String METHOD_CHANNEL = "getChannel";
    private static final String METHOD_CUSTOM_RULE = "getCustomRule";
    private static final String METHOD_REWARD_USER_CUSTOM_DATA = "getRewardUserCustomData";

    static {
        // These overwrite the static fields shared by all helpers, so the log tag and object name
        // reflect whichever helper class was initialized most recently.
        logTag = HyperBidHelper.class.getSimpleName();
        helperObjectName = "HyperBid";
    }

    /**
     * Converts the ATAdInfo to JSONObject.
     *
     * @param atAdInfo - HyperBids's ATAdInfo object
     * @return - JSONObject with all data from the object
     */
    public static JSONObject convertToJsonObject(Object atAdInfo) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Keys are written in this fixed order; if a put throws, the rest are skipped. For
            // example, a NaN ecpm makes put(String, double) throw, leaving only network_firm_id,
            // adsource_id and adsource_index in the returned object.
            jsonObj.put(KEY_NETWORK_FIRM_ID, getNetworkFirmId(atAdInfo));
            jsonObj.put(KEY_AD_SOURCE_ID, getAdsourceId(atAdInfo));
            jsonObj.put(KEY_AD_SOURCE_INDEX, getAdsourceIndex(atAdInfo));
            // A missing eCPM is written as 0.0, so it cannot be told apart from a real zero.
            jsonObj.put(KEY_ECPM, getEcpm(atAdInfo));
            jsonObj.put(KEY_HEADER_BIDDING_ADSOURCE, isHeaderBiddingAdsource(atAdInfo));
            jsonObj.put(KEY_SHOW_ID, getShowId(atAdInfo));
            jsonObj.put(KEY_PUBLISHER_REVENUE, getPublisherRevenue(atAdInfo));
            jsonObj.put(KEY_CURRENCY, getCurrency(atAdInfo));
            jsonObj.put(KEY_COUNTRY, getCountry(atAdInfo));
            jsonObj.put(KEY_HYPERBID_PLACEMENT_ID, getHyperBidPlacementId(atAdInfo));
            jsonObj.put(KEY_HYPERBID_AD_FORMAT, getHyperBidAdFormat(atAdInfo));
            jsonObj.put(KEY_ECPM_PRECISION, getEcpmPrecision(atAdInfo));
            jsonObj.put(KEY_AD_NETWORK_TYPE, getAdNetworkType(atAdInfo));
            jsonObj.put(KEY_NETWORK_PLACEMENT_ID, getNetworkPlacementId(atAdInfo));
            jsonObj.put(KEY_ECPM_LEVEL, getEcpmLevel(atAdInfo));
            jsonObj.put(KEY_SEGMENT_ID, getSegmentId(atAdInfo));
            jsonObj.put(KEY_SCENARIO_ID, getScenarioId(atAdInfo));
            jsonObj.put(KEY_SCENARIO_REWARD_NAME, getScenarioRewardName(atAdInfo));
            jsonObj.put(KEY_SCENARIO_REWARD_NUMBER, getScenarioRewardNumber(atAdInfo));
            jsonObj.put(KEY_SUB_CHANNEL, getSubChannel(atAdInfo));
            jsonObj.put(KEY_CHANNEL, getChannel(atAdInfo));
            jsonObj.put(KEY_CUSTOM_RULE, getCustomRule(atAdInfo));
            jsonObj.put(KEY_REWARD_USER_CUSTOM_DATA, getRewardUserCustomData(atAdInfo));
        } catch (JSONException e) {
            Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
        }
        return jsonObj;
    }

    /**
     * Returns 0 when the getter is missing or returns null.
     */
    private static int getNetworkFirmId(Object obj) {
        return getInt(obj, METHOD_NETWORK_FIRM_ID, KEY_NETWORK_FIRM_ID);
    }

    private static String getAdsourceId(Object obj) {
        return getString(obj, METHOD_AD_SOURCE_ID, KEY_AD_SOURCE_ID);
    }

    private static int getAdsourceIndex(Object obj) {
        return getInt(obj, METHOD_AD_SOURCE_INDEX, KEY_AD_SOURCE_INDEX);
    }

    private static double getEcpm(Object obj) {
        return getDouble(obj, METHOD_ECPM, KEY_ECPM);
    }

    /**
     * Read through getInt, so the stored value is a number rather than a JSON boolean, and 0 when
     * the getter cannot be read.
     */
    private static int isHeaderBiddingAdsource(Object obj) {
        return getInt(obj, METHOD_HEADER_BIDDING_ADSOURCE, KEY_HEADER_BIDDING_ADSOURCE);
    }

    private static String getShowId(Object obj) {
        return getString(obj, METHOD_SHOW_ID, KEY_SHOW_ID);
    }

    /**
     * Same default as eCPM: an unreadable revenue becomes 0.0 and the key is still written.
     */
    private static double getPublisherRevenue(Object obj) {
        return getDouble(obj, METHOD_PUBLISHER_REVENUE, KEY_PUBLISHER_REVENUE);
    }

    private static String getCurrency(Object obj) {
        return getString(obj, METHOD_CURRENCY, KEY_CURRENCY);
    }

    private static String getCountry(Object obj) {
        return getString(obj, METHOD_COUNTRY, KEY_COUNTRY);
    }

    private static String getHyperBidPlacementId(Object obj) {
        return getString(obj, METHOD_HYPERBID_PLACEMENT_ID, KEY_HYPERBID_PLACEMENT_ID);
    }

    private static String getHyperBidAdFormat(Object obj) {
        return getString(obj, METHOD_HYPERBID_AD_FORMAT, KEY_HYPERBID_AD_FORMAT);
    }

    /**
     * Kept as the SDK's own String, so the precision key is omitted when it is null rather than
     * defaulting.
     */
    private static String getEcpmPrecision(Object obj) {
        return getString(obj, METHOD_ECPM_PRECISION, KEY_ECPM_PRECISION);
    }

    private static String getAdNetworkType(Object obj) {
        return getString(obj, METHOD_AD_NETWORK_TYPE, KEY_AD_NETWORK_TYPE);
    }

    private static String getNetworkPlacementId(Object obj) {
        return getString(obj, METHOD_NETWORK_PLACEMENT_ID, KEY_NETWORK_PLACEMENT_ID);
    }

    /**
     * Level and segment are ints, so an unreadable value is stored as 0 instead of being left out.
     */
    private static int getEcpmLevel(Object obj) {
        return getInt(obj, METHOD_ECPM_LEVEL, KEY_ECPM_LEVEL);
    }

    private static int getSegmentId(Object obj) {
        return getInt(obj, METHOD_SEGMENT_ID, KEY_SEGMENT_ID);
    }

    private static String getScenarioId(Object obj) {
        return getString(obj, METHOD_SCENARIO_ID, KEY_SCENARIO_ID);
    }

    private static String getScenarioRewardName(Object obj) {
        return getString(obj, METHOD_SCENARIO_REWARD_NAME, KEY_SCENARIO_REWARD_NAME);
    }

    /**
     * An unreadable reward number is written as 0, while the reward name beside it is omitted when
     * null.
     */
    private static int getScenarioRewardNumber(Object obj) {
        return getInt(obj, METHOD_SCENARIO_REWARD_NUMBER, KEY_SCENARIO_REWARD_NUMBER);
    }

    private static String getSubChannel(Object obj) {
        return getString(obj, METHOD_SUB_CHANNEL, KEY_SUB_CHANNEL);
    }

    private static String getChannel(Object obj) {
        return getString(obj, METHOD_CHANNEL, KEY_CHANNEL);
    }

    /**
     * Custom rule and reward custom data are copied as plain strings with no parsing, and are
     * absent from the record when null.
     */
    private static String getCustomRule(Object obj) {
        return getString(obj, METHOD_CUSTOM_RULE, KEY_CUSTOM_RULE);
    }

    private static String getRewardUserCustomData(Object obj) {
        return getString(obj, METHOD_REWARD_USER_CUSTOM_DATA, KEY_REWARD_USER_CUSTOM_DATA);
    }
}
