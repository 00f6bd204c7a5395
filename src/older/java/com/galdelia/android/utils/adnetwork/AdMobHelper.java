/*
 * Builds a JSONObject from two AdMob objects read by reflection. The value object supplies
 * precision type, value in micros and currency code. The ad object supplies its unit id and,
 * through its response info, the mediation adapter class name and response id. Numeric getters
 * fall back to 0 and string getters to null when a call fails, and null strings leave their keys
 * out of the result.
 */
package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobHelper extends BaseAdNetworkHelper {

  static {
    logTag = AdMobHelper.class.getSimpleName();
    helperObjectName = "AdMob";
  }

  public static final String KEY_PRECISION_TYPE = "precision_type";
  public static final String KEY_VALUE_MICROS = "value_micros";
  public static final String KEY_CURRENCY_CODE = "currency_code";
  public static final String KEY_AD_UNIT_ID = "ad_unit_id";
  public static final String KEY_MEDIATION_ADAPTER_CLASS = "mediation_adapter_class_name";
  public static final String KEY_RESPONSE_ID = "response_id";

  private static final String METHOD_PRECISION_TYPE = "getPrecisionType";
  private static final String METHOD_VALUE_MICROS = "getValueMicros";
  private static final String METHOD_CURRENCY_CODE = "getCurrencyCode";
  private static final String METHOD_AD_UNIT_ID = "getAdUnitId";
  private static final String METHOD_MEDIATION_ADAPTER_CLASS = "getMediationAdapterClassName";
  private static final String METHOD_RESPONSE_ID = "getResponseId";
  /**
   * Not a JSON key; it names the getter that yields the intermediate response-info object used by
   * the last two fields.
   */
  private static final String METHOD_RESPONSE_INFO = "getResponseInfo";

  public static JSONObject convertToJsonObject(Object adValue, Object ad) {

    JSONObject json = new JSONObject();

    try {

      // The three value fields must come from adValue and the three ad fields from ad; swapping
      // the arguments makes every getter fail and log.
      json.put(KEY_PRECISION_TYPE, getPrecisionType(adValue));
      // Stored as the raw long with no scaling, so consumers must convert micros themselves.
      json.put(KEY_VALUE_MICROS, getValueMicros(adValue));
      json.put(KEY_CURRENCY_CODE, getCurrencyCode(adValue));

      json.put(KEY_AD_UNIT_ID, getAdUnitId(ad));
      json.put(KEY_MEDIATION_ADAPTER_CLASS, getMediationAdapterClassName(ad));
      json.put(KEY_RESPONSE_ID, getResponseId(ad));

    } catch (JSONException e) {
      Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
    }

    return json;
  }

  private static int getPrecisionType(Object adValue) {
    return getInt(adValue, METHOD_PRECISION_TYPE, KEY_PRECISION_TYPE);
  }

  private static long getValueMicros(Object adValue) {
    return getLong(adValue, METHOD_VALUE_MICROS, KEY_VALUE_MICROS);
  }

  private static String getCurrencyCode(Object adValue) {
    return getString(adValue, METHOD_CURRENCY_CODE, KEY_CURRENCY_CODE);
  }

  private static String getAdUnitId(Object ad) {
    return getString(ad, METHOD_AD_UNIT_ID, KEY_AD_UNIT_ID);
  }

  private static String getMediationAdapterClassName(Object ad) {
    // getResponseInfo runs again for each of the two response fields, so a failure there is logged
    // once per field, with the getter name doubling as the log key.
    Object responseInfo = getObject(ad, METHOD_RESPONSE_INFO, METHOD_RESPONSE_INFO);
    return getString(responseInfo, METHOD_MEDIATION_ADAPTER_CLASS, KEY_MEDIATION_ADAPTER_CLASS);
  }

  private static String getResponseId(Object ad) {
    Object responseInfo = getObject(ad, METHOD_RESPONSE_INFO, METHOD_RESPONSE_INFO);
    return getString(responseInfo, METHOD_RESPONSE_ID, KEY_RESPONSE_ID);
  }
}
