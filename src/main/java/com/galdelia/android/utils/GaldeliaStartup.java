package com.galdelia.android.utils;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.galdelia.android.params.AttributionParams;
import com.galdelia.android.params.platform.PlatformParams;
import com.galdelia.android.store.DataStore;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the parallel retrieval of attribution, advertising id, and app instance id.
 * Calls back asynchronous results via the provided StartupCallback.
 */
public class GaldeliaStartup {

    /**
     * Read once when startup finishes; a callback set after that point is never invoked.
     */
    public StartupCallback callback;
    private final Context context;
    private final AttributionParams attribution;

    // Indicates if startup is completed
    private final AtomicBoolean startupComplete = new AtomicBoolean(false);

    public interface StartupCallback {
        void onStartupComplete(AttributionParams attribution, PlatformParams platformParams, String firebaseAppInstanceId);
    }

    public GaldeliaStartup(Context ctx, DataStore store){
        this.context = ctx;
        this.attribution = new AttributionParams(this.context, store);
    }

    /**
     * Begins parallel startup tasks: retrieving attribution, advertising info, and app instance ID.
     * Once all tasks complete (success or failure), notifies the provided StartupCallback.
     */
    public void doStartup() {
        // doStartupInternal blocks on a latch until all three fetches finish, so it must not run
        // on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Warn and offload to a background thread to avoid potential ANR or app slowness
            Log.w("GaldeliaStartup", "Warning: doStartup() called on the main thread. Offloading to a background thread.");
            new Thread(this::doStartupInternal).start();
        } else {
            // Already on background thread, proceed as normal
            doStartupInternal();
        }
    }

    private void doStartupInternal() {
        PlatformParameterWrapper platformParamsWrapper = new PlatformParameterWrapper();
        // One-element array lets the lambda write a result that the enclosing method reads.
        String[] firebaseAppInstanceId = new String[1];

        // Count must equal the number of tasks started below. Each task counts down in finally, so
        // a failing fetch still releases the wait.
        CountDownLatch latch = new CountDownLatch(3);

        // Attribution
        Runnable fetchAttribution = () -> {
            // Exceptions here are not caught; they end this thread after the latch is released.
            try {
                Log.d("GaldeliaStartup", "Starting attribution retrieval");
                attribution.getAttribution();
                Log.d("GaldeliaStartup", "Completed attribution retrieval");
            } finally {
                latch.countDown();
            }
        };

        // AD id
        Runnable fetchAdvertisingParams = () -> {
            try {
                Log.d("GaldeliaStartup", "Starting advertising id retrieval");
                platformParamsWrapper.setParams(PlatformParams.getParamsForPlatform(context));
                Log.d("GaldeliaStartup", "Completed advertising id retrieval");
            } catch (IllegalStateException e) {
                Log.e("GaldeliaStartup", "IllegalStateException in getParamsForPlatform: " + e.getMessage(), e);
            } catch (Exception e) {
                Log.e("GaldeliaStartup", "Exception in getParamsForPlatform: " + e.getMessage(), e);
            } finally {
                latch.countDown();
            }
        };

        // Firebase app instance id
        Runnable fetchFirebaseAppInstanceId = () -> {
            try {
                Log.d("GaldeliaStartup", "Starting Firebase app instance id retrieval");
                FirebaseAppInstanceIdProvider firebaseAppInstanceIdProvider = new FirebaseAppInstanceIdProvider();
                firebaseAppInstanceId[0] = firebaseAppInstanceIdProvider.fetchInstanceId(context);
                Log.d("GaldeliaStartup", "Completed Firebase app instance id retrieval");
            } catch (Exception e) {
                Log.e("GaldeliaStartup", "Exception fetching Firebase app instance id: " + e.getMessage(), e);
            } finally {
                latch.countDown();
            }
        };

        new Thread(fetchAttribution).start();
        new Thread(fetchAdvertisingParams).start();
        new Thread(fetchFirebaseAppInstanceId).start();

        try {
            // countDown happens-before a successful await returns, so writes the tasks made before
            // counting down are visible here.
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt, startup still completes with whatever results exist; unfinished fields
            // stay null.
            Thread.currentThread().interrupt();
            Log.e("GaldeliaStartup", "Startup process was interrupted", e);
        }

        Log.d("GaldeliaStartup", "Set complete");
        // Set before the callback so code it triggers already sees startup as complete.
        startupComplete.set(true);

        if(callback != null) {
            // Runs on the thread that awaited, never the main thread. Platform params or the
            // Firebase ID may be null if their fetch failed.
            callback.onStartupComplete(this.attribution, platformParamsWrapper.getParams(), firebaseAppInstanceId[0]);
        }
    }

    /**
     * A boolean object with api to confirm when startup is complete.
     * @return AtomicBoolean that indicates if startup has completed yet.
     */
    public AtomicBoolean completed(){
        return this.startupComplete;
    }

    /**
     * PlatformParams needs to be wrapped in its own data member so it can be written in a
     * child thread.
     */
    private class PlatformParameterWrapper {
        private PlatformParams params;
        public PlatformParams getParams() {
            return params;
        }
        public void setParams(PlatformParams params){
            this.params = params;
        }
    }
}
