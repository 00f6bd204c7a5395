/*
 * Keeps the install referrer that one store reported. The referrer is saved as a small JSON object
 * under that store's own DataStore key and read back later with load. apply adds the saved values
 * to request parameters. A missing or unreadable entry loads as null.
 */
package com.galdelia.android.utils;

import android.util.Log;

import com.galdelia.android.store.DataStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The install referrer one app store reported, kept in the DataStore (one entry per store) so it is
 * fetched only once, and added to the request parameters. Timestamps are in seconds.
 */
public class StoreAttribution {
    private static final String TAG = "StoreAttribution";

    /**
     * Each store has its own key, so the Play Store referrer and the Huawei referrer never
     * overwrite each other.
     */
    public enum Store {
        PlayStore("galdeliaGoogleInstallReferrer"),
        Huawei("galdeliaHuaweiInstallReferrer");

        private final String storeKey;

        Store(String storeKey) {
            this.storeKey = storeKey;
        }
    }

    private final Store store;
    private final String referrer;
    private final long clickTimestamp;
    private final long installTimestamp;

    public StoreAttribution(Store store, String referrer, long clickTimestamp, long installTimestamp) {
        this.store = store;
        this.referrer = referrer;
        this.clickTimestamp = clickTimestamp;
        this.installTimestamp = installTimestamp;
    }

    /**
     * Returns the saved referrer of the store, or null when none was saved.
     */
    public static StoreAttribution load(DataStore dataStore, Store store) {
        String saved = dataStore.getString(store.storeKey, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            // Missing fields fall back: no "referrer" gives null, and missing timestamps give 0
            // through optLong. For example {"click_ts":5} loads with referrer null, click 5 and
            // install 0.
            return new StoreAttribution(store,
                    json.has("referrer") ? json.getString("referrer") : null,
                    json.optLong("click_ts"),
                    json.optLong("install_ts"));
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable saved referrer for " + store + ": " + e.getMessage());
            return null;
        }
    }

    public void save(DataStore dataStore) {
        try {
            JSONObject json = new JSONObject();
            // In org.json, putting a null value removes the key, so a null referrer is saved
            // without the field and loads back as null.
            json.put("referrer", referrer);
            json.put("click_ts", clickTimestamp);
            json.put("install_ts", installTimestamp);
            dataStore.putString(store.storeKey, json.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Could not save referrer for " + store + ": " + e.getMessage());
        }
    }

    public Map<String, String> apply(Map<String, String> params) {
        // Without a referrer nothing is added, not even the timestamps. The map is changed in
        // place and also returned.
        if (referrer != null) {
            params.put("referrer", referrer);
            params.put("referrer_click_ts", String.valueOf(clickTimestamp));
            params.put("referrer_install_ts", String.valueOf(installTimestamp));
        }
        return params;
    }
}
