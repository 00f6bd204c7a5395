// Replacement for Adjust's OnEventTrackingSucceededListener (Adjust is not served by Maven Central; see Adjust).
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess);
}
