/*
 * Turns a HyperBid ad-info object into a JSONObject of twenty-three fields, one per public key, by
 * running a named getter on it through the base class's reflection accessors. convertToJsonObject
 * calls the private accessors in a fixed sequence, and each accessor binds one getter name to the
 * matching key and fixes the type. Six fields are ints: firm id, ad source index, header-bidding
 * flag, eCPM level, segment id and scenario reward number. eCPM and publisher revenue are doubles,
 * and the other fifteen are Strings. A failed getter contributes 0, 0.0 or a dropped key, and the
 * static block sets the shared log tag and helper name.
 */
package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperBidHelper extends BaseAdNetworkHelper {

  static {
    logTag = HyperBidHelper.class.getSimpleName();
    helperObjectName = "HyperBid";
  }

  /**
   * Keys of the output JSON. The header-bidding key carries an is_ prefix and the two adsource
   * keys have no underscore inside adsource, so consumers must match these exact strings.
   */
  public static final String KEY_NETWORK_FIRM_ID = "network_firm_id";
  public static final String KEY_AD_SOURCE_ID = "adsource_id";
  public static final String KEY_AD_SOURCE_INDEX = "adsource_index";
  public static final String KEY_ECPM = "ecpm";
  public static final String KEY_HEADER_BIDDING_ADSOURCE = "is_header_bidding_adsource";
  public static final String KEY_SHOW_ID = "show_id";
  public static final String KEY_PUBLISHER_REVENUE = "publisher_revenue";
  public static final String KEY_CURRENCY = "currency";
  public static final String KEY_COUNTRY = "country";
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
   * Getter names looked up at run time. The header-bidding name is the only one starting with is
   * instead of get, so it must be kept as written.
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

  public static JSONObject convertToJsonObject(Object hbAdInfo) {

    JSONObject json = new JSONObject();

    // One try covers all twenty-three puts. Of these, only the two double puts can throw, on NaN
    // or infinite values, and the first such throw skips every later key.
    try {

      json.put(KEY_NETWORK_FIRM_ID, getNetworkFirmId(hbAdInfo));
      json.put(KEY_AD_SOURCE_ID, getAdsourceId(hbAdInfo));
      json.put(KEY_AD_SOURCE_INDEX, getAdsourceIndex(hbAdInfo));
      // Example: a NaN eCPM stops the build here, so the JSON holds at most the three keys before
      // it: network_firm_id, adsource_id and adsource_index.
      json.put(KEY_ECPM, getEcpm(hbAdInfo));
      json.put(KEY_HEADER_BIDDING_ADSOURCE, isHeaderBiddingAdsource(hbAdInfo));
      json.put(KEY_SHOW_ID, getShowId(hbAdInfo));
      // If eCPM is finite but publisher revenue is infinite, the object keeps at most the six keys
      // put before this line.
      json.put(KEY_PUBLISHER_REVENUE, getPublisherRevenue(hbAdInfo));
      json.put(KEY_CURRENCY, getCurrency(hbAdInfo));
      json.put(KEY_COUNTRY, getCountry(hbAdInfo));
      json.put(KEY_HYPERBID_PLACEMENT_ID, getHyperBidPlacementId(hbAdInfo));
      json.put(KEY_HYPERBID_AD_FORMAT, getHyperBidAdFormat(hbAdInfo));
      json.put(KEY_ECPM_PRECISION, getEcpmPrecision(hbAdInfo));
      json.put(KEY_AD_NETWORK_TYPE, getAdNetworkType(hbAdInfo));
      json.put(KEY_NETWORK_PLACEMENT_ID, getNetworkPlacementId(hbAdInfo));
      json.put(KEY_ECPM_LEVEL, getEcpmLevel(hbAdInfo));
      json.put(KEY_SEGMENT_ID, getSegmentId(hbAdInfo));
      json.put(KEY_SCENARIO_ID, getScenarioId(hbAdInfo));
      json.put(KEY_SCENARIO_REWARD_NAME, getScenarioRewardName(hbAdInfo));
      json.put(KEY_SCENARIO_REWARD_NUMBER, getScenarioRewardNumber(hbAdInfo));
      json.put(KEY_SUB_CHANNEL, getSubChannel(hbAdInfo));
      json.put(KEY_CHANNEL, getChannel(hbAdInfo));
      json.put(KEY_CUSTOM_RULE, getCustomRule(hbAdInfo));
      json.put(KEY_REWARD_USER_CUSTOM_DATA, getRewardUserCustomData(hbAdInfo));

    } catch (JSONException e) {
      // The object is returned even after this, so callers always receive a non-null, possibly
      // partial result.
      Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
    }

    return json;
  }

  private static int getNetworkFirmId(Object hbAdInfo) {
    return getInt(hbAdInfo, METHOD_NETWORK_FIRM_ID, KEY_NETWORK_FIRM_ID);
  }

  private static String getAdsourceId(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_AD_SOURCE_ID, KEY_AD_SOURCE_ID);
  }

  private static int getAdsourceIndex(Object hbAdInfo) {
    return getInt(hbAdInfo, METHOD_AD_SOURCE_INDEX, KEY_AD_SOURCE_INDEX);
  }

  private static double getEcpm(Object hbAdInfo) {
    return getDouble(hbAdInfo, METHOD_ECPM, KEY_ECPM);
  }

  /**
   * The value is read and stored as an int, not a boolean, and becomes 0 when the call fails. A
   * consumer cannot tell that 0 apart from a real 0.
   */
  private static int isHeaderBiddingAdsource(Object hbAdInfo) {
    return getInt(hbAdInfo, METHOD_HEADER_BIDDING_ADSOURCE, KEY_HEADER_BIDDING_ADSOURCE);
  }

  private static String getShowId(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_SHOW_ID, KEY_SHOW_ID);
  }

  private static double getPublisherRevenue(Object hbAdInfo) {
    return getDouble(hbAdInfo, METHOD_PUBLISHER_REVENUE, KEY_PUBLISHER_REVENUE);
  }

  private static String getCurrency(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_CURRENCY, KEY_CURRENCY);
  }

  private static String getCountry(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_COUNTRY, KEY_COUNTRY);
  }

  private static String getHyperBidPlacementId(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_HYPERBID_PLACEMENT_ID, KEY_HYPERBID_PLACEMENT_ID);
  }

  private static String getHyperBidAdFormat(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_HYPERBID_AD_FORMAT, KEY_HYPERBID_AD_FORMAT);
  }

  private static String getEcpmPrecision(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_ECPM_PRECISION, KEY_ECPM_PRECISION);
  }

  private static String getAdNetworkType(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_AD_NETWORK_TYPE, KEY_AD_NETWORK_TYPE);
  }

  private static String getNetworkPlacementId(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_NETWORK_PLACEMENT_ID, KEY_NETWORK_PLACEMENT_ID);
  }

  private static int getEcpmLevel(Object hbAdInfo) {
    return getInt(hbAdInfo, METHOD_ECPM_LEVEL, KEY_ECPM_LEVEL);
  }

  /**
   * Segment id is read as an int, while scenario id below is a String, so the two accessors and
   * their JSON types are not interchangeable.
   */
  private static int getSegmentId(Object hbAdInfo) {
    return getInt(hbAdInfo, METHOD_SEGMENT_ID, KEY_SEGMENT_ID);
  }

  private static String getScenarioId(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_SCENARIO_ID, KEY_SCENARIO_ID);
  }

  private static String getScenarioRewardName(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_SCENARIO_REWARD_NAME, KEY_SCENARIO_REWARD_NAME);
  }

  /**
   * Read as an int, so a failed call yields 0 rather than an absent key. The neighboring reward
   * name, by contrast, is dropped when null.
   */
  private static int getScenarioRewardNumber(Object hbAdInfo) {
    return getInt(hbAdInfo, METHOD_SCENARIO_REWARD_NUMBER, KEY_SCENARIO_REWARD_NUMBER);
  }

  private static String getSubChannel(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_SUB_CHANNEL, KEY_SUB_CHANNEL);
  }

  private static String getChannel(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_CHANNEL, KEY_CHANNEL);
  }

  private static String getCustomRule(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_CUSTOM_RULE, KEY_CUSTOM_RULE);
  }

  /**
   * The custom data is passed through as a single string without parsing.
   */
  private static String getRewardUserCustomData(Object hbAdInfo) {
    return getString(hbAdInfo, METHOD_REWARD_USER_CUSTOM_DATA, KEY_REWARD_USER_CUSTOM_DATA);
  }
}
