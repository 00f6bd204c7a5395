// Replacement for Adjust's AdjustEventSuccess (Adjust is not served by Maven Central; see Adjust).
package com.adjust.sdk;

public class AdjustEventSuccess {
    public final String eventToken;
    public final String message;

    AdjustEventSuccess(String eventToken, String message) {
        this.eventToken = eventToken;
        this.message = message;
    }
}
