/*
 * A DataStore over one app-private SharedPreferences file, where each method forwards to the
 * matching preferences call. Writes go through apply().
 */
package com.galdelia.android.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * DataStore on the "galdeliaInstallPreferences" file, which the SDK also reads and writes directly
 * (referrer sent flag, first launch, customer user id).
 */
public class SharedPrefsStore implements DataStore {
    private final SharedPreferences preferences;

    public SharedPrefsStore(Context context) {
        preferences = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        // apply() updates the in-memory value at once and writes to disk later, so a read right
        // afterwards sees it, but a process kill before the disk write can lose it.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
