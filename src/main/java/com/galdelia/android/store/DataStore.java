package com.galdelia.android.store;

/**
 * Key-value storage for the install data (installation id, stored referrers, sent flags).
 */
public interface DataStore {
    boolean contains(String key);

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    void remove(String key);
}
