// Replacement for Adjust's OnEventTrackingFailedListener (Adjust is not served by Maven Central; see Adjust).
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure);
}
