package com.galdelia.android;

import java.util.Map;

/**
 * Receives the attribution info (ad network, campaign, deferred deeplink...) on the main thread.
 */
public interface AttributionInfoCallback extends BasicCallback {
    void onSuccess(Map<String, String> attributionInfo);
}
