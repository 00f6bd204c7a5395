// Replacement for Adjust's OnAttributionChangedListener (Adjust is not served by Maven Central; see Adjust).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
