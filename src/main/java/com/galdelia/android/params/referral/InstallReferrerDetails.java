package com.galdelia.android.params.referral;

/**
 * The referrer an install referrer client reported; timestamps in seconds.
 */
class InstallReferrerDetails {
    final String url;
    final long installTimestamp;
    final long clickTimestamp;

    InstallReferrerDetails(String url, long installTimestamp, long clickTimestamp) {
        this.url = url;
        this.installTimestamp = installTimestamp;
        this.clickTimestamp = clickTimestamp;
    }
}
