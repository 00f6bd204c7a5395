/*
 * Flattens an IronSource impression-data object, received as a plain Object, into a JSONObject of
 * thirteen fields by running each getter by name through the reflection accessors of
 * BaseAdNetworkHelper. convertToJsonObject calls one private accessor per key in a fixed order.
 * Each accessor pairs a getter name with its key, and the key is used only in error logs. When a
 * getter cannot be run, string fields come back null and Android's JSONObject.put then leaves that
 * key out, while the two revenue doubles become 0.0. The static block writes the base class's
 * static logTag and helperObjectName, which all helper subclasses share.
 */
package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceHelper extends BaseAdNetworkHelper {

  static {
    logTag = IronSourceHelper.class.getSimpleName();
    helperObjectName = "IronSource";
  }

  /**
   * Keys of the JSON this class produces. Anything reading the output depends on these exact
   * strings, so renaming one changes the output format.
   */
  public static final String KEY_AUCTION_ID = "auction_id";
  public static final String KEY_AD_UNIT = "ad_unit";
  public static final String KEY_COUNTRY = "country";
  public static final String KEY_AB = "ab";
  public static final String KEY_SEGMENT_NAME = "segment_name";
  public static final String KEY_PLACEMENT = "placement";
  public static final String KEY_AD_NETWORK = "ad_network";
  public static final String KEY_INSTANCE_NAME = "instance_name";
  public static final String KEY_INSTANCE_ID = "instance_id";
  public static final String KEY_REVENUE = "revenue";
  public static final String KEY_PRECISION = "precision";
  public static final String KEY_LIFETIME_REVENUE = "lifetime_revenue";
  public static final String KEY_ENCRYPTED_CPM = "encrypted_cpm";

  /**
   * Getter names looked up on the impression object at run time. Nothing checks them at compile
   * time, so a misspelled name shows up only as a logged error and a missing string key or a 0.0
   * revenue.
   */
  private static final String METHOD_AUCTION_ID = "getAuctionId";
  private static final String METHOD_AD_UNIT = "getAdUnit";
  private static final String METHOD_COUNTRY = "getCountry";
  private static final String METHOD_AB = "getAb";
  private static final String METHOD_SEGMENT_NAME = "getSegmentName";
  private static final String METHOD_PLACEMENT = "getPlacement";
  private static final String METHOD_AD_NETWORK = "getAdNetwork";
  private static final String METHOD_INSTANCE_NAME = "getInstanceName";
  private static final String METHOD_INSTANCE_ID = "getInstanceId";
  private static final String METHOD_REVENUE = "getRevenue";
  private static final String METHOD_PRECISION = "getPrecision";
  private static final String METHOD_LIFETIME_REVENUE = "getLifetimeRevenue";
  private static final String METHOD_ENCRYPTED_CPM = "getEncryptedCPM";

  public static JSONObject convertToJsonObject(Object adImpressionData) {

    JSONObject json = new JSONObject();

    // All thirteen puts share this try. put(String, double) throws JSONException for NaN or
    // infinite values, and the first throw skips every key after it while keeping those already
    // added.
    try {

      json.put(KEY_AUCTION_ID, getAuctionId(adImpressionData));
      json.put(KEY_AD_UNIT, getAdUnit(adImpressionData));
      json.put(KEY_COUNTRY, getCountry(adImpressionData));
      json.put(KEY_AB, getAb(adImpressionData));
      json.put(KEY_SEGMENT_NAME, getSegmentName(adImpressionData));
      json.put(KEY_PLACEMENT, getPlacement(adImpressionData));
      json.put(KEY_AD_NETWORK, getAdNetwork(adImpressionData));
      json.put(KEY_INSTANCE_NAME, getInstanceName(adImpressionData));
      json.put(KEY_INSTANCE_ID, getInstanceId(adImpressionData));
      // Example: a NaN revenue throws here, so the result holds at most the nine keys put above
      // and lacks revenue, precision, lifetime_revenue and encrypted_cpm.
      json.put(KEY_REVENUE, getRevenue(adImpressionData));
      json.put(KEY_PRECISION, getPrecision(adImpressionData));
      json.put(KEY_LIFETIME_REVENUE, getLifetimeRevenue(adImpressionData));
      json.put(KEY_ENCRYPTED_CPM, getEncryptedCPM(adImpressionData));

    } catch (JSONException e) {
      // Logged at debug level only; the caller still gets a non-null, possibly partial object.
      Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
    }

    return json;
  }

  private static String getAuctionId(Object impressionData) {
    return getString(impressionData, METHOD_AUCTION_ID, KEY_AUCTION_ID);
  }

  private static String getAdUnit(Object impressionData) {
    return getString(impressionData, METHOD_AD_UNIT, KEY_AD_UNIT);
  }

  private static String getCountry(Object impressionData) {
    return getString(impressionData, METHOD_COUNTRY, KEY_COUNTRY);
  }

  private static String getAb(Object impressionData) {
    return getString(impressionData, METHOD_AB, KEY_AB);
  }

  private static String getSegmentName(Object impressionData) {
    return getString(impressionData, METHOD_SEGMENT_NAME, KEY_SEGMENT_NAME);
  }

  private static String getPlacement(Object impressionData) {
    return getString(impressionData, METHOD_PLACEMENT, KEY_PLACEMENT);
  }

  private static String getAdNetwork(Object impressionData) {
    return getString(impressionData, METHOD_AD_NETWORK, KEY_AD_NETWORK);
  }

  private static String getInstanceName(Object impressionData) {
    return getString(impressionData, METHOD_INSTANCE_NAME, KEY_INSTANCE_NAME);
  }

  private static String getInstanceId(Object impressionData) {
    return getString(impressionData, METHOD_INSTANCE_ID, KEY_INSTANCE_ID);
  }

  /**
   * Returns 0.0 when the getter fails, so a missing revenue is written as zero instead of being
   * dropped.
   */
  private static double getRevenue(Object impressionData) {
    return getDouble(impressionData, METHOD_REVENUE, KEY_REVENUE);
  }

  private static String getPrecision(Object impressionData) {
    return getString(impressionData, METHOD_PRECISION, KEY_PRECISION);
  }

  private static double getLifetimeRevenue(Object impressionData) {
    return getDouble(impressionData, METHOD_LIFETIME_REVENUE, KEY_LIFETIME_REVENUE);
  }

  private static String getEncryptedCPM(Object impressionData) {
    return getString(impressionData, METHOD_ENCRYPTED_CPM, KEY_ENCRYPTED_CPM);
  }
}
