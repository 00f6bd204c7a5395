package com.talvemex.fqgamesdk.utils;

/**
 * Number parsing that never throws.
 */
public class NumberUtils {

    /**
     * The int in s, or defaultValue when s is null, empty or not a number.
     */
    public static int parseInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The int in s, or 0.
     */
    public static int toInt(String s) {
        return parseInt(s, 0);
    }
}
