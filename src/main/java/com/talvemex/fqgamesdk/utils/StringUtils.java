/*
 * Blank checks in which null, empty and whitespace-only strings all count as empty.
 */
package com.talvemex.fqgamesdk.utils;

import java.text.DecimalFormat;

public class StringUtils {

    /**
     * Same as isBlank, so "  " returns true here even though its length is 2.
     */
    public static boolean isEmpty(String str) {
        return isBlank(str);
    }


    public static boolean isBlank(String str) {
        return str == null || str.trim().equals("");
    }


    private final static DecimalFormat decimalFormat = new DecimalFormat("#.0000");


    private static String[] dateFormats = new String[]{
            "yyyy-MM-dd HH:mm:ss",
            "yyyy年MM月dd日HH时mm分ss秒",
            "yyyy-MM-dd",
            "HH:mm:ss"};


    private static final String[] weekdayNames = new String[]{
            "日", "一", "二", "三", "四", "五", "六", "七"
    };

}
