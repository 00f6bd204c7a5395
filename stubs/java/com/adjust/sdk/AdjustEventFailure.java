// Replacement for Adjust's AdjustEventFailure (Adjust is not served by Maven Central; see Adjust).
package com.adjust.sdk;

public class AdjustEventFailure {
    public final String eventToken;
    public final String message;

    AdjustEventFailure(String eventToken, String message) {
        this.eventToken = eventToken;
        this.message = message;
    }
}
