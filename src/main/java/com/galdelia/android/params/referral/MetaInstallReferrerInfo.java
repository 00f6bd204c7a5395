/*
 * Holds one referrer string, its timestamp and a click-through flag, all fixed at construction and
 * read back through getters.
 */
package com.galdelia.android.params.referral;

/**
 * The install referrer the Facebook or Instagram app holds for this app.
 */
public class MetaInstallReferrerInfo {
    private final String installReferrer;
    private final long actualTimestamp;
    private final boolean isClickThrough;

    public MetaInstallReferrerInfo(String installReferrer, long actualTimestamp, boolean isClickThrough) {
        this.installReferrer = installReferrer;
        this.actualTimestamp = actualTimestamp;
        this.isClickThrough = isClickThrough;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getActualTimestamp() {
        return actualTimestamp;
    }

    public boolean isClickThrough() {
        return isClickThrough;
    }
}
