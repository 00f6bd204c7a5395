/*
 * Gates logcat output by a numeric level and prefixes every tag with a shared marker. A message
 * prints only when the level is at or below that method's threshold.
 */
package com.talvemex.fqgamesdk.utils;

import android.util.Log;

/**
 * Log 工具类.
 */
public class LogUtils {

    private static final String FQ_LOG = "---FQ_LOG---";

    /**
     * Read once at class load from the stored preference, with 6 as the fallback, which silences
     * all four methods. For example, level 4 prints warn and error only.
     */
    private static int level = NumberUtils.parseInt(PreferenceStore.getInstance().getString("show_log_level"), 6);

    public static void debug(String TAG, String msg) {
        if (level <= 2) {
            Log.d(FQ_LOG + TAG, msg);
        }
    }

    public static void info(String TAG, String msg) {
        if (level <= 3) {
            Log.i(FQ_LOG + TAG, msg);
        }
    }

    public static void warn(String TAG, String msg) {
        if (level <= 4) {
            Log.w(FQ_LOG + TAG, msg);
        }
    }

    public static void error(String TAG, String msg) {
        if (level <= 5) {
            Log.e(FQ_LOG + TAG, msg);
        }
    }

    public static void errorWithoutTag(String msg) {
        if (level <= 5) {
            error("", msg);
        }
    }

    public static void setLevel(String logLevel) {
        LogUtils.level = NumberUtils.parseInt(logLevel, 6);
    }
}
