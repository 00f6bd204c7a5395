/*
 * Wraps one private SharedPreferences file, named by the "config" string resource, behind a lazily
 * created singleton. It offers typed getters and setters plus an install-time record and day-2 and
 * day-7 retention markers. All writes go through one shared Editor and commit synchronously, so a
 * value is on disk when the put method returns.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Date;

public class PreferenceStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call through the holder class, so AppUtils must already
         * have a context by then.
         */
        private static final PreferenceStore instance = new PreferenceStore();
    }

    public static PreferenceStore getInstance() {
        return InstanceHolder.instance;
    }

    private PreferenceStore() {
        prefs = AppUtils.getContext().getSharedPreferences(
                AppUtils.getString(AppUtils.getResourceId("config", "string")), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * 获取保存的字符串信息
     */
    public String getString(@NonNull String key) {
        // A missing key reads as "".
        return prefs.getString(key, "");
    }

    /**
     * 获取保存的字符串信息
     */
    public String getStringOrDefault(@NonNull String key, @NonNull String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * 保存字符串数据
     */
    public void putString(@NonNull String key, @NonNull String value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.putString(key, value).commit();
    }

    /**
     * 保存boolean数据
     */
    public void putBoolean(@NonNull String key, @NonNull boolean value) {
        editor.putBoolean(key, value).commit();
    }

    /**
     * 获取存储的boolean类型值
     */
    public boolean getBoolean(@NonNull String key, @NonNull boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void saveInstallTime() {
        Date date = new Date();
        // Stores milliseconds since the epoch from the current clock.
        editor.putLong("Install_Time", date.getTime()).commit();
    }

    public long getInstallTime() {
        // 0 means no install time was saved.
        return prefs.getLong("Install_Time", 0);
    }

    public void markD2Retention() {
        // The retention markers are only ever set to true; nothing in this class clears them.
        editor.putBoolean("D2_RETENTION", true).commit();
    }

    public boolean isD2Retained() {
        return prefs.getBoolean("D2_RETENTION", false);
    }

    public void markD7Retention() {
        editor.putBoolean("D7_RETENTION", true).commit();
    }

    public boolean isD7Retained() {
        return prefs.getBoolean("D7_RETENTION", false);
    }

}
