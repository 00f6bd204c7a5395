/*
 * Gathers attribution data and platform parameters in parallel on two threads and waits for both.
 * It then marks startup complete and hands both results to the callback. doStartup blocks its
 * caller until both threads end. The callback has to be assigned before doStartup is called to
 * receive the results, and completed() exposes the flag that flips to true at the end.
 */
package com.galdelia.android.utils;

import android.content.Context;
import android.util.Log;

import com.galdelia.android.params.AttributionParams;
import com.galdelia.android.params.PlatformParams;
import com.galdelia.android.store.DataStore;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class initializes the device values that first need priority
 */
public class GaldeliaStartup {
    /**
     * Holder that lets the platform thread pass its result out, since the anonymous class can
     * capture only a final local.
     */
    private class PlatformParameterWrapper {
        private PlatformParams params;

        public PlatformParams getParams() {
            return params;
        }

        public void setParams(PlatformParams params) {
            this.params = params;
        }
    }

    private final Context context;
    private final AtomicBoolean startupComplete = new AtomicBoolean(false);
    private final AttributionParams attribution;
    public StartupCallback callback;

    public GaldeliaStartup(Context context, DataStore dataStore) {
        this.context = context;
        this.attribution = new AttributionParams(context, dataStore);
    }

    public void doStartup() {
        final PlatformParameterWrapper wrapper = new PlatformParameterWrapper();

        Thread attributionThread = new Thread() {
            @Override
            public void run() {
                Log.d("GaldeliaStartup", "Starting attribution retrieval");
                attribution.getAttribution();
                Log.d("GaldeliaStartup", "Completed attribution retrieval");
            }
        };

        Thread platformThread = new Thread() {
            @Override
            public void run() {
                Log.d("GaldeliaStartup", "Starting advertising id retrieval");
                try {
                    // If this throws, params stays null and the callback receives null platform
                    // parameters.
                    wrapper.setParams(PlatformParams.GetParamsForPlatform(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("GaldeliaStartup", "Completed advertising id retrieval");
            }
        };

        try {
            platformThread.start();
            attributionThread.start();

            // Wait for the attribution and advertising id threads to complete before reporting the results
            platformThread.join();
            attributionThread.join();
        } catch (Exception e) {
            Log.d("GaldeliaStartup", "Error on retrieving ad id + referral " + e.getLocalizedMessage());
        }

        Log.d("GaldeliaStartup", "Set complete");
        startupComplete.set(true);

        if (callback != null) {
            callback.onStartupComplete(attribution, wrapper.getParams());
        }
    }

    /**
     * Returns the shared flag itself so callers can poll it; it becomes true only after doStartup
     * has passed the join step.
     */
    public AtomicBoolean completed() {
        return startupComplete;
    }

    public interface StartupCallback {
        void onStartupComplete(AttributionParams attributionParams, PlatformParams platformParams);
    }
}
