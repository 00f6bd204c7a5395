package com.galdelia.android;

import java.util.Map;

/**
 * Receives the Galdelia user data, including the deferred deeplink, on the main thread.
 */
public interface Callback extends BasicCallback {
    /**
     * @param clickedGaldeliaLink true when the install is attributed to a non-organic network
     * @param isFirstLaunch       true for the first user data request of this install
     * @param data                every top-level key of the user data as a string
     */
    void onSuccess(boolean clickedGaldeliaLink, boolean isFirstLaunch, Map<String, String> data);
}
