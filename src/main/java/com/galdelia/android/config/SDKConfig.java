/*
 * Holds SDK settings in one string-keyed map. The constructor fills the map with built-in
 * defaults, then replaces some entries from process environment variables, and set can replace any
 * entry later. Readers use stringForKey or boolForKey, which return null instead of throwing when
 * a key is absent or holds the other type.
 */
package com.galdelia.android.config;

import android.util.Log;

import com.galdelia.android.utils.GaldeliaUtils;

import java.util.HashMap;

public class SDKConfig {

    // SDK urls
    private final static String DEFAULT_BASE_HOST = "https://track.galdelia.com";
    private final static String DEFAULT_SUBSCRIPTION_HOST = "https://subscription-server.staging.example";

    // Private flags.
    private final static Boolean ILRD_ENABLED = true;
    private final static Boolean SUBSCRIPTION_ENABLED = true;

    /**
     * Values are Strings or Booleans, and the typed getters choose by instanceof, so a key stored
     * under the other type reads as null.
     */
    private final HashMap<String, Object> _store = new HashMap<>();

    public SDKConfig() {
        // Defaults must load first, because loadOverrides replaces entries with put; in the
        // reverse order the defaults would overwrite the overrides.
        loadDefaults();
        loadOverrides();
    }

    private void loadOverrides() {
        // A flag is applied when it is enabled or set in the environment.
        if (ILRD_ENABLED || !GaldeliaUtils.isNullOrEmpty(System.getenv(SDKConfigKeys.GaldeliaConfigKeyILRDEnabled))) {
            // The stored value is the constant, not the environment text, so with both constants
            // true the constructor leaves both flags true.
            _store.put(SDKConfigKeys.GaldeliaConfigKeyILRDEnabled, ILRD_ENABLED);
        }
        if (SUBSCRIPTION_ENABLED || !GaldeliaUtils.isNullOrEmpty(System.getenv(SDKConfigKeys.GaldeliaConfigKeySubscriptionEnabled))) {
            _store.put(SDKConfigKeys.GaldeliaConfigKeySubscriptionEnabled, SUBSCRIPTION_ENABLED);
        }
        // The environment can point the tracking requests at another server.
        String baseHost = System.getenv(SDKConfigKeys.GaldeliaConfigKeyBaseHost);
        // Only a non-empty variable replaces the default host; the subscription host and endpoint
        // have no environment override.
        if (!GaldeliaUtils.isNullOrEmpty(baseHost)) {
            _store.put(SDKConfigKeys.GaldeliaConfigKeyBaseHost, baseHost);
        }
    }

    private void loadDefaults() {
        _store.put(SDKConfigKeys.GaldeliaConfigKeyILRDEnabled, false);
        _store.put(SDKConfigKeys.GaldeliaConfigKeySubscriptionEnabled, false);
        _store.put(SDKConfigKeys.GaldeliaConfigKeySubscriptionHost, DEFAULT_SUBSCRIPTION_HOST);
        _store.put(SDKConfigKeys.GaldeliaConfigKeySubscriptionEndpoint, "subscriptions");
        _store.put(SDKConfigKeys.GaldeliaConfigKeyBaseHost, DEFAULT_BASE_HOST);
    }

    public String stringForKey(String key) {
        Object val = _store.get(key);
        if (val instanceof String) {
            return (String)val;
        }
        return null;
    }

    public Boolean boolForKey(String key) {
        Object val = _store.get(key);
        if (val instanceof Boolean) {
            return (Boolean)val;
        }
        return null;
    }

    public void set(String key, Object value) {
        _store.put(key, value);
        // The value is put before the log line runs, so a null value is stored and then toString
        // throws NullPointerException.
        Log.d("GaldeliaSDK", "Set " + key + " = " + value.toString());
    }

}
