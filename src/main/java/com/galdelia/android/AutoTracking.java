package com.galdelia.android;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galdelia.android.params.ConsentParamFilter;

/**
 * Owns the lifecycle trigger for automatic purchase tracking - a registered
 * {@link ActivityLifecycleCallbacks} that sweeps the Play Billing store on
 * every activity resume - and shields the rest of the SDK from the billing
 * library's absence. The billing-touching parts sit behind the
 * {@link SweeperFactory}/{@link Sweeper} seam; everything here references
 * only platform classes.
 */
final class AutoTracking implements ActivityLifecycleCallbacks {

    /** The sweep contract, implemented by {@link PlayBillingAutoTracker}. */
    public interface Sweeper {
        /**
         * @param includeSubs also sweep subscriptions.
         * @param includeInApp also sweep one-time products.
         */
        void sweep(boolean includeSubs, boolean includeInApp);

        /** Releases any held resources. */
        void stop();

    }

    /**
     * Creates a {@link Sweeper}; referencing Play Billing here is what may throw a
     * {@link LinkageError} when the library is absent.
     */
    public interface SweeperFactory {
        Sweeper createSweeper();
    }

    public interface Delegate {

    }

    public final Context appContext;
    public final SweeperFactory sweeperFactory;

    public final GaldeliaSDK$1 sdkCallback;

    public Sweeper sweeper;

    public boolean enabled;

    public boolean disabled;

    public AutoTracking(Context context, SweeperFactory sweeperFactory,
            GaldeliaSDK$1 sdkCallback) {
        // Keeps the application context rather than the one passed in, so a passed Activity is
        // never retained; only an Application can register the lifecycle callbacks below.
        this.appContext = context.getApplicationContext();
        this.sweeperFactory = sweeperFactory;
        this.sdkCallback = sdkCallback;
    }

    /**
     * Enables tracking: creates the sweeper and registers the foreground-sweep
     * {@link ActivityLifecycleCallbacks}. Idempotent; no-op after a previous
     * failure so one "library absent" line is the most a failed init can log.
     */
    public final synchronized void enable() {
        // `enabled` makes repeat calls no-ops. `disabled` latches after a LinkageError and nothing
        // here clears it, so creating the sweeper is never retried.
        if (enabled || disabled) {
            return;
        }
        Sweeper created;
        try {
            created = sweeperFactory.createSweeper();
        } catch (LinkageError e) {
            disabled = true;
            Log.e("GaldeliaSDK", "Automatic purchase tracking disabled - "
                    + "the Google Play Billing library is not on the runtime classpath.");
            return;
        }
        sweeper = created;
        enabled = true;
        // With a non-Application context the sweeper is still created, but no resume callback is
        // registered, so no sweep is triggered from here.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(this);
        }
    }

    /** Disables tracking, unregisters the callbacks and stops the sweeper. */
    public final synchronized void disable() {
        if (!enabled) {
            return;
        }
        enabled = false;
        if (appContext instanceof Application) {
            ((Application) appContext).unregisterActivityLifecycleCallbacks(this);
        }
        // `sweeper` is non-null whenever `enabled` is true, because enable() sets both together.
        sweeper.stop();
        sweeper = null;
    }

    /**
     * Sweeps the Play Billing store for new purchases. Called from
     * {@link #onActivityResumed(Activity)}.
     */
    public final void sweepPurchases() {
        final Sweeper sweepTarget;
        // Snapshots the sweeper under the monitor, then sweeps outside it, so a slow sweep does
        // not block enable() or disable().
        synchronized (this) {
            sweepTarget = enabled ? sweeper : null;
        }
        if (sweepTarget == null) {
            return;
        }
        // Boolean.TRUE.equals treats a missing or non-Boolean config value as off.
        final boolean subs = Boolean.TRUE.equals(
                sdkCallback.sdk.config.get("__tjn_config_auto_subscription_tracking"));
        final boolean inapp = Boolean.TRUE.equals(
                sdkCallback.sdk.config.get("__tjn_config_auto_purchase_tracking"));
        // Nothing to sweep: neither tracking toggle is on.
        if (!subs && !inapp) {
            return;
        }
        // Explicit opt-out: nothing is sent.
        if (sdkCallback.sdk.consentFilter.consentState == ConsentParamFilter.ConsentState.EXPLICIT_OPTOUT) {
            Log.d("GaldeliaSDK", "Auto tracking: opted out, skipping");
            return;
        }
        try {
            sweepTarget.sweep(subs, inapp);
        } catch (LinkageError e) {
            synchronized (this) {
                // The monitor is reentrant, so calling disable() here is allowed. Setting
                // `disabled` afterwards keeps later enable() calls as no-ops.
                disable();
                disabled = true;
                Log.e("GaldeliaSDK", "Automatic purchase tracking disabled - "
                        + "the Google Play Billing library is not on the runtime classpath.");
            }
        } catch (RuntimeException e) {
            // Other failures leave tracking enabled; the next resume sweeps again.
            Log.e("GaldeliaSDK", "Auto tracking: sweep failed", e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Autotracking master switch.
        if (GaldeliaSDK.autotrackingEnabled.get()) {
            sweepPurchases();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
