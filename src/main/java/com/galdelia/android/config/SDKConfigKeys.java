package com.galdelia.android.config;

/**
 * Keys of the SDK configuration. Each one also names the environment variable that
 * {@link SDKConfig} reads as an override.
 */
public class SDKConfigKeys {
    public static final String GaldeliaConfigKeyILRDEnabled = "GALDELIA_CONFIG_ILRD_ENABLED";
    public static final String GaldeliaConfigKeySubscriptionEnabled = "GALDELIA_CONFIG_SUBSCRIPTION_ENABLED";
    public static final String GaldeliaConfigKeySubscriptionHost = "GALDELIA_CONFIG_SUBSCRIPTION_HOST";
    public static final String GaldeliaConfigKeySubscriptionEndpoint = "GALDELIA_CONFIG_SUBSCRIPTION_ENDPOINT";
    /** Scheme and host (and port) the tracking requests go to, e.g. https://track.galdelia.com */
    public static final String GaldeliaConfigKeyBaseHost = "GALDELIA_CONFIG_BASE_HOST";
}
