/*
 * Converts an AppLovin ad-impression object into a JSONObject. Most fields are read through
 * reflected getters on that object, and two of them take extra steps. The country does not come
 * from the impression: a static method on the SDK class is run with the given Context to get the
 * SDK instance, and its configuration is then walked to a country code. The ad format is resolved
 * by fetching the format object and asking it for a display name. Currency is never read and is
 * always written as the constant USD.
 */
package com.galdelia.android.utils.adnetwork;

import android.content.Context;
import android.util.Log;

import com.galdelia.android.Reflection;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinHelper extends BaseAdNetworkHelper {

  static {
    logTag = AppLovinHelper.class.getSimpleName();
    helperObjectName = "AppLovin";
  }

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
   * Written as ad_revenue_currency for every impression; no getter is consulted.
   */
  private static final String DEFAULT_CURRENCY = "USD";
  /**
   * Referenced only as a string, so this file has no compile-time dependency on the SDK.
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

  public static JSONObject convertToJsonObject(Context context, Object adImpressionData) {

    JSONObject json = new JSONObject();

    try {

      // Revenue is put first, so a NaN or infinite value makes put throw before any other key is
      // written, and the method returns an empty object.
      json.put(KEY_REVENUE, getRevenue(adImpressionData));
      json.put(KEY_AD_REVENUE_CURRENCY, DEFAULT_CURRENCY);
      // A null country from getCountry removes the key instead of storing a JSON null.
      json.put(KEY_COUNTRY, getCountry(context));

      json.put(KEY_NETWORK_NAME, getNetworkName(adImpressionData));
      json.put(KEY_AD_UNIT_ID, getAdUnitId(adImpressionData));
      json.put(KEY_FORMAT, getAdFormatName(adImpressionData));
      json.put(KEY_PLACEMENT, getPlacement(adImpressionData));
      json.put(KEY_NETWORK_PLACEMENT, getNetworkPlacement(adImpressionData));
      json.put(KEY_CREATIVE_ID, getCreativeId(adImpressionData));
      json.put(KEY_REVENUE_PRECISION, getRevenuePrecision(adImpressionData));

    } catch (JSONException e) {
      Log.d(logTag, "Error while creating JSON object from " + helperObjectName + " data", e);
    }

    return json;
  }

  private static double getRevenue(Object adImpressionData) {
    return getDouble(adImpressionData, METHOD_REVENUE, KEY_REVENUE);
  }

  /**
   * Each step feeds the next. A null SDK instance returns null at once. A failure in the
   * configuration or country-code calls, or a non-String result at the cast, is caught as an
   * Exception, logged at debug level and leaves countryCode null.
   */
  private static String getCountry(Context context) {
    String countryCode = null;
    try {
      Object sdk = Reflection.runStaticMethod(APPLOVIN_SDK_CLASS, METHOD_INSTANCE,
              new Class[]{Context.class}, context);
      if (sdk == null) {
        return null;
      }

      Object configuration = Reflection.runInstanceMethod(sdk, METHOD_CONFIGURATION, null);
      countryCode = (String) Reflection.runInstanceMethod(configuration, METHOD_COUNTRY_CODE, null);
    } catch (Exception e) {
      Log.d(logTag, "Error while getting countryCode data from " + helperObjectName + " object", e);
    }
    return countryCode;
  }

  private static String getNetworkName(Object adImpressionData) {
    return getString(adImpressionData, METHOD_NETWORK_NAME, KEY_NETWORK_NAME);
  }

  private static String getAdUnitId(Object adImpressionData) {
    return getString(adImpressionData, METHOD_AD_UNIT_ID, KEY_AD_UNIT_ID);
  }

  /**
   * Both reflection calls and the cast sit in one try, so any failure in the chain, including a
   * non-String display name, yields null rather than a partial value. This path logs with Log.d,
   * while the base accessors use Log.e.
   */
  private static String getAdFormatName(Object adImpressionData) {
    String adFormatName = null;
    try {
      Object adFormat = Reflection.runInstanceMethod(adImpressionData, METHOD_FORMAT, null);
      adFormatName = (String) Reflection.runInstanceMethod(adFormat, METHOD_DISPLAY_NAME, null);
    } catch (Exception e) {
      Log.d(logTag, "Error while getting adFormatName data from " + helperObjectName + " object", e);
    }
    return adFormatName;
  }

  private static String getPlacement(Object adImpressionData) {
    return getString(adImpressionData, METHOD_PLACEMENT, KEY_PLACEMENT);
  }

  private static String getNetworkPlacement(Object adImpressionData) {
    return getString(adImpressionData, METHOD_NETWORK_PLACEMENT, KEY_NETWORK_PLACEMENT);
  }

  private static String getCreativeId(Object adImpressionData) {
    return getString(adImpressionData, METHOD_CREATIVE_ID, KEY_CREATIVE_ID);
  }

  private static String getRevenuePrecision(Object adImpressionData) {
    return getString(adImpressionData, METHOD_REVENUE_PRECISION, KEY_REVENUE_PRECISION);
  }
}
