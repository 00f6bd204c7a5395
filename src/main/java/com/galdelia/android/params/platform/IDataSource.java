package com.galdelia.android.params.platform;

/**
 * Keeps the last advertising id read on this device, so it can be sent when a later read fails.
 */
public interface IDataSource {
    void setAdvertisingIdInfo(String advertisingId, Boolean limitAdTracking);

    String getStoredAdvertisingId();

    Boolean getStoredLimitAdTracking();
}
