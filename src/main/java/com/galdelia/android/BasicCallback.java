package com.galdelia.android;

/**
 * Common type of the callbacks that wait for the Galdelia user data (/v0/user). The request queue
 * keeps it and hands it back as a {@link Callback} or an {@link AttributionInfoCallback}.
 */
public interface BasicCallback {
}
