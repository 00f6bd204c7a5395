// Replacement for Adjust's Adjust (not served by Maven Central): the tracked sessions and events
// are kept in memory instead of being sent to Adjust. An event is tracked once Adjust.onCreate
// has a config with an app token, and needs an event token; the config's listeners hear of each
// success or failure. There is no attribution source here, so attribution never changes.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
    /** Every event tracked, oldest first. */
    public static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<>());
    /** Sessions started by onResume. */
    public static volatile int sessionCount;

    private static AdjustConfig config;
    private static boolean resumed;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null || config.appToken == null || config.appToken.isEmpty()) {
            return;
        }
        if (event.eventToken == null || event.eventToken.isEmpty()) {
            if (config.onEventTrackingFailed != null) {
                config.onEventTrackingFailed.onFinishedEventTrackingFailed(
                        new AdjustEventFailure(event.eventToken, "Event token missing"));
            }
            return;
        }
        trackedEvents.add(event);
        if (config.logLevel == LogLevel.VERBOSE) {
            Log.v("Adjust", "event " + event.eventToken + " tracked in " + config.environment);
        }
        if (config.onEventTrackingSucceeded != null) {
            config.onEventTrackingSucceeded.onFinishedEventTrackingSucceeded(
                    new AdjustEventSuccess(event.eventToken, "Event tracked"));
        }
    }

    public static synchronized void onResume() {
        if (!resumed) {
            resumed = true;
            sessionCount++;
        }
    }

    public static synchronized void onPause() {
        resumed = false;
    }
}
