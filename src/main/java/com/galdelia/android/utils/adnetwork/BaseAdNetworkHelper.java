package com.galdelia.android.utils.adnetwork;

import android.util.Log;

import com.galdelia.android.utils.Reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers shared by the network-specific subclasses. Each subclass sets logTag and
 * helperObjectName in its static initializer.
 */
public abstract class BaseAdNetworkHelper {
    protected static String logTag;
    protected static String helperObjectName;
    protected static boolean useFields = false;

    /**
     * Gets int value from the object.
     *
     * @param obj                      - object to giving data
     * @param methodName               - object's method name to return the data
     * @param fieldName                - field key to associate value on JSON
     * @return - data as int value
     */
    protected static int getInt(Object obj, String methodName, String fieldName) {
        // 0 when the value is unavailable. A non-Integer result makes the cast throw.
        int val = 0;
        Object value = getObject(obj, methodName, fieldName);
        if (value != null) {
            val = (Integer) value;
        }
        return val;
    }

    /**
     * Gets int value from the object where method returns enum.
     *
     * @param obj                      - object to giving data
     * @param methodName               - object's method name to return the data
     * @param fieldName                - field key to associate value on JSON
     * @return - data as int value
     */
    protected static int getIntFromEnum(Object obj, String methodName, String fieldName) {
        int val = 0;
        Object enumValue = getObject(obj, methodName, fieldName);
        if (enumValue != null) {
            try {
                // The enum must provide a no-argument toFlag returning an Integer. Any failure is
                // printed and gives 0.
                Method toFlag = enumValue.getClass().getMethod("toFlag");
                Object flag = toFlag.invoke(enumValue);
                if (flag != null) {
                    val = (Integer) flag;
                }
            } catch (NoSuchMethodException | IllegalAccessException |
                    InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * Gets long value from the object.
     *
     * @param obj                      - object to giving data
     * @param methodName               - object's method name to return the data
     * @param fieldName                - field key to associate value on JSON
     * @return - data as long value
     */
    protected static long getLong(Object obj, String methodName, String fieldName) {
        // Needs a boxed Long. An Integer result is not widened; the cast throws.
        long val = 0L;
        Object value = getObject(obj, methodName, fieldName);
        if (value != null) {
            val = (Long) value;
        }
        return val;
    }

    /**
     * Gets double value from the object.
     *
     * @param obj                      - object to giving data
     * @param methodName               - object's method name to return the data
     * @param fieldName                - field key to associate value on JSON
     * @return - data as double value
     */
    protected static double getDouble(Object obj, String methodName, String fieldName) {
        double val = 0.0;
        Object value = getObject(obj, methodName, fieldName);
        if (value != null) {
            val = (Double) value;
        }
        return val;
    }

    /**
     * Gets String value from the object.
     *
     * @param obj                      - object to giving data
     * @param methodName               - object's method name to return the data
     * @param fieldName                - field key to associate value on JSON
     * @return - data as String value
     */
    protected static String getString(Object obj, String methodName, String fieldName) {
        // Null passes through. A non-String result makes the cast throw.
        return (String) getObject(obj, methodName, fieldName);
    }

    /**
     * Gets Object with data from the object.
     *
     * @param obj                      - object to giving data
     * @param methodName               - object's method name to return the data
     * @param fieldName                - field key to associate value on JSON
     * @return - data as Object
     */
    protected static Object getObject(Object obj, String methodName, String fieldName) {
        // null can mean a failed call or a method that returned null; callers cannot tell which.
        Object value = null;
        try {
            value = Reflection.runInstanceMethod(obj, methodName, null);
        } catch (Exception e) {
            Log.e(logTag, "Error in method " + methodName + " while getting " +
                fieldName + " data from " + helperObjectName + " object", e);
        }
        // The field fallback runs only when useFields is set. It looks up a field named after the
        // method.
        if (value == null && useFields) {
            try {
                // getDeclaredField searches only the object's own class, not its superclasses.
                value = obj.getClass().getDeclaredField(methodName).get(obj);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e(logTag, "Error in field " + methodName + " while getting data from " +
                    helperObjectName + " object", e);
            }
        }
        return value;
    }
}
