/*
 * Supplies the typed accessors the network helpers share. getObject runs a named method on the
 * given object through Reflection and turns any exception into a logged error and a null result.
 * getInt, getLong, getDouble and getString unbox or cast that result, using 0 or 0.0 where it is
 * null.
 */
package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import com.galdelia.android.Reflection;

// class to retrieve reflected impression data by given method names.
public abstract class BaseAdNetworkHelper {

  /**
   * Static and shared by every subclass. Each subclass's static block overwrites both, so messages
   * carry the names set by the helper class initialized most recently.
   */
  protected static String logTag;
  protected static String helperObjectName;

  protected static int getInt(Object impressionData, String methodName, String key) {
    int result = 0;

    Object objectResult = getObject(impressionData, methodName, key);
    if (objectResult != null) {
      // Expects the getter's result to be an Integer; only a null result is replaced by the
      // default.
      result = (Integer) objectResult;
    }

    return result;
  }

  protected static long getLong(Object impressionData, String methodName, String key) {
    long result = 0;

    Object objectResult = getObject(impressionData, methodName, key);
    if (objectResult != null) {
      result = (Long) objectResult;
    }

    return result;
  }

  protected static double getDouble(Object impressionData, String methodName, String key) {
    double result = 0.0;

    Object objectResult = getObject(impressionData, methodName, key);
    if (objectResult != null) {
      result = (Double) objectResult;
    }

    return result;
  }

  protected static String getString(Object impressionData, String methodName, String key) {
    return (String) getObject(impressionData, methodName, key);
  }

  protected static Object getObject(Object impressionData, String methodName, String key) {
    Object result = null;

    try {
      // The key is used only in the log message below.
      result = Reflection.runInstanceMethod(impressionData, methodName, null);
    } catch (Exception e) {
      Log.e(logTag, "Error in method " + methodName + " while getting " + key +
        " data from " + helperObjectName + " object", e);
    }

    return result;
  }
}
