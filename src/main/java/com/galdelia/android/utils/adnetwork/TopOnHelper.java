/*
 * Flattens a TopOn ad info object, received only as a plain Object, into a JSONObject of 23
 * fields. convertToJsonObject calls one private getter per field in a fixed order. Each getter
 * passes an accessor name and its JSON key to the inherited getInt, getString or getDouble reader,
 * and that reader decides the value. The static initializer sets the inherited logTag and
 * helperObjectName, which the catch block uses in its log message. Callers get back the object
 * built so far even when a put fails.
 */
package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions to convert TopOn's AdInfo object into JSONObject
 */
public class TopOnHelper extends BaseAdNetworkHelper {

    // Keys for JSON object
    public static final String KEY_NETWORK_FIRM_ID = "network_firm_id";
    public static final String KEY_AD_SOURCE_ID = "adsource_id";
    public static final String KEY_AD_SOURCE_INDEX = "adsource_index";
    public static final String KEY_ECPM = "ecpm";
    public static final String KEY_HEADER_BIDDING_ADSOURCE = "is_header_bidding_adsource";
    public static final String KEY_SHOW_ID = "show_id";
    public static final String KEY_PUBLISHER_REVENUE = "publisher_revenue";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_TOPON_PLACEMENT_ID = "top_on_placement_id";
    public static final String KEY_TOPON_AD_FORMAT = "top_on_ad_format";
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
     * Accessor names read from the ad info object, one per KEY_ constant above. The getters below
     * pass each one with its matching key, so a new field needs a constant in both groups, a
     * getter and a put.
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
    private static final String METHOD_TOPON_PLACEMENT_ID = "getTopOnPlacementId";
    private static final String METHOD_TOPON_AD_FORMAT = "getTopOnAdFormat";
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
        // Runs once at class initialization, before the first call to convertToJsonObject, and
        // sets the inherited fields that its catch block writes into the log message.
        logTag = TopOnHelper.class.getSimpleName();
        helperObjectName = "TopOn";
    }

    /**
     * Builds the result with one put per field, in the order written below. The argument is not
     * checked here; it goes unchanged to every getter.
     */
    public static JSONObject convertToJsonObject(Object atAdInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_NETWORK_FIRM_ID, getNetworkFirmId(atAdInfo));
            json.put(KEY_AD_SOURCE_ID, getAdsourceId(atAdInfo));
            json.put(KEY_AD_SOURCE_INDEX, getAdsourceIndex(atAdInfo));
            // org.json rejects NaN and infinite doubles with a JSONException, so a non-finite eCPM
            // stops filling at this key and the 19 keys after it stay absent.
            json.put(KEY_ECPM, getEcpm(atAdInfo));
            // Stored as the int that the getter returns, not as a JSON boolean, despite the is
            // prefix of the accessor name.
            json.put(KEY_HEADER_BIDDING_ADSOURCE, isHeaderBiddingAdsource(atAdInfo));
            json.put(KEY_SHOW_ID, getShowId(atAdInfo));
            // Same rule as eCPM: a NaN or infinite revenue throws and leaves the remaining 16 keys
            // unset.
            json.put(KEY_PUBLISHER_REVENUE, getPublisherRevenue(atAdInfo));
            // String values go through put(String, Object), which removes the key instead of
            // storing null, so a null currency or any null string below simply leaves that key
            // out.
            json.put(KEY_CURRENCY, getCurrency(atAdInfo));
            json.put(KEY_COUNTRY, getCountry(atAdInfo));
            json.put(KEY_TOPON_PLACEMENT_ID, getTopOnPlacementId(atAdInfo));
            json.put(KEY_TOPON_AD_FORMAT, getTopOnAdFormat(atAdInfo));
            json.put(KEY_ECPM_PRECISION, getEcpmPrecision(atAdInfo));
            json.put(KEY_AD_NETWORK_TYPE, getAdNetworkType(atAdInfo));
            json.put(KEY_NETWORK_PLACEMENT_ID, getNetworkPlacementId(atAdInfo));
            json.put(KEY_ECPM_LEVEL, getEcpmLevel(atAdInfo));
            json.put(KEY_SEGMENT_ID, getSegmentId(atAdInfo));
            json.put(KEY_SCENARIO_ID, getScenarioId(atAdInfo));
            json.put(KEY_SCENARIO_REWARD_NAME, getScenarioRewardName(atAdInfo));
            json.put(KEY_SCENARIO_REWARD_NUMBER, getScenarioRewardNumber(atAdInfo));
            json.put(KEY_SUB_CHANNEL, getSubChannel(atAdInfo));
            json.put(KEY_CHANNEL, getChannel(atAdInfo));
            json.put(KEY_CUSTOM_RULE, getCustomRule(atAdInfo));
            json.put(KEY_REWARD_USER_CUSTOM_DATA, getRewardUserCustomData(atAdInfo));
        } catch (JSONException e) {
            // Logged at debug level only and not rethrown, so callers can tell a partial object
            // from a complete one only by the keys present.
            Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
        }
        // Never null: an empty object if the first put fails, otherwise every key put before the
        // failure.
        return json;
    }

    /**
     * Each private getter is a one-line forward that fixes the return type. The type chosen here
     * decides which inherited reader handles the field, and the KEY_ value is passed along with
     * the accessor name.
     */
    private static int getNetworkFirmId(Object atAdInfo) {
        return getInt(atAdInfo, METHOD_NETWORK_FIRM_ID, KEY_NETWORK_FIRM_ID);
    }

    private static String getAdsourceId(Object atAdInfo) {
        return getString(atAdInfo, METHOD_AD_SOURCE_ID, KEY_AD_SOURCE_ID);
    }
    private static int getAdsourceIndex(Object atAdInfo) {
        return getInt(atAdInfo, METHOD_AD_SOURCE_INDEX, KEY_AD_SOURCE_INDEX);
    }

    /**
     * Returns a double, so the value reaches the JSON as a number and falls under the
     * finite-number rule in convertToJsonObject.
     */
    private static double getEcpm(Object atAdInfo) {
        return getDouble(atAdInfo, METHOD_ECPM, KEY_ECPM);
    }

    private static int isHeaderBiddingAdsource(Object atAdInfo) {
        return getInt(atAdInfo, METHOD_HEADER_BIDDING_ADSOURCE, KEY_HEADER_BIDDING_ADSOURCE);
    }

    private static String getShowId(Object atAdInfo) {
        return getString(atAdInfo, METHOD_SHOW_ID, KEY_SHOW_ID);
    }

    private static double getPublisherRevenue(Object atAdInfo) {
        return getDouble(atAdInfo, METHOD_PUBLISHER_REVENUE, KEY_PUBLISHER_REVENUE);
    }

    private static String getCurrency(Object atAdInfo) {
        return getString(atAdInfo, METHOD_CURRENCY, KEY_CURRENCY);
    }

    private static String getCountry(Object atAdInfo) {
        return getString(atAdInfo, METHOD_COUNTRY, KEY_COUNTRY);
    }

    private static String getTopOnPlacementId(Object atAdInfo) {
        return getString(atAdInfo, METHOD_TOPON_PLACEMENT_ID, KEY_TOPON_PLACEMENT_ID);
    }

    private static String getTopOnAdFormat(Object atAdInfo) {
        return getString(atAdInfo, METHOD_TOPON_AD_FORMAT, KEY_TOPON_AD_FORMAT);
    }

    /**
     * Precision is read as a String, unlike the numeric eCPM it goes with.
     */
    private static String getEcpmPrecision(Object atAdInfo) {
        return getString(atAdInfo, METHOD_ECPM_PRECISION, KEY_ECPM_PRECISION);
    }

    private static String getAdNetworkType(Object atAdInfo) {
        return getString(atAdInfo, METHOD_AD_NETWORK_TYPE, KEY_AD_NETWORK_TYPE);
    }

    private static String getNetworkPlacementId(Object atAdInfo) {
        return getString(atAdInfo, METHOD_NETWORK_PLACEMENT_ID, KEY_NETWORK_PLACEMENT_ID);
    }

    /**
     * eCPM level and segment id are read as ints, so they appear as JSON numbers, while the
     * scenario id just below is a String.
     */
    private static int getEcpmLevel(Object atAdInfo) {
        return getInt(atAdInfo, METHOD_ECPM_LEVEL, KEY_ECPM_LEVEL);
    }

    private static int getSegmentId(Object atAdInfo) {
        return getInt(atAdInfo, METHOD_SEGMENT_ID, KEY_SEGMENT_ID);
    }

    private static String getScenarioId(Object atAdInfo) {
        return getString(atAdInfo, METHOD_SCENARIO_ID, KEY_SCENARIO_ID);
    }

    private static String getScenarioRewardName(Object atAdInfo) {
        return getString(atAdInfo, METHOD_SCENARIO_REWARD_NAME, KEY_SCENARIO_REWARD_NAME);
    }

    /**
     * The reward number is an int while the reward name above is a String, so the two land in the
     * JSON with different types.
     */
    private static int getScenarioRewardNumber(Object atAdInfo) {
        return getInt(atAdInfo, METHOD_SCENARIO_REWARD_NUMBER, KEY_SCENARIO_REWARD_NUMBER);
    }

    private static String getSubChannel(Object atAdInfo) {
        return getString(atAdInfo, METHOD_SUB_CHANNEL, KEY_SUB_CHANNEL);
    }

    private static String getChannel(Object atAdInfo) {
        return getString(atAdInfo, METHOD_CHANNEL, KEY_CHANNEL);
    }

    private static String getCustomRule(Object atAdInfo) {
        return getString(atAdInfo, METHOD_CUSTOM_RULE, KEY_CUSTOM_RULE);
    }

    /**
     * Last field put by convertToJsonObject, so a failure at any earlier put also drops it.
     */
    private static String getRewardUserCustomData(Object atAdInfo) {
        return getString(atAdInfo, METHOD_REWARD_USER_CUSTOM_DATA, KEY_REWARD_USER_CUSTOM_DATA);
    }
}
