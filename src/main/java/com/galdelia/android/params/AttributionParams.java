/*
 * Collects install-referral attribution from the Play Store and Huawei App Gallery and adds it to
 * event parameter maps. getAttribution either loads earlier results from the DataStore or, when
 * neither store key exists yet, starts one worker thread per store and blocks until both have
 * reported. Results arrive through callbacks, which build a StoreAttribution, keep it in a field
 * and save it. apply then copies the held attributions into each event map until the stored sent
 * flag becomes true. getAttribution must run before apply for anything to be added, because both
 * attribution fields start out null.
 */
package com.galdelia.android.params;

import android.content.Context;
import android.util.Log;

import com.galdelia.android.params.base.AParamProvider;
import com.galdelia.android.params.referral.HuaweiInstallReferrer;
import com.galdelia.android.params.referral.PlayStoreInstallReferrer;
import com.galdelia.android.store.DataStore;
import com.galdelia.android.utils.StoreAttribution;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Handles install referral information for galdelia. Fetches the Play Store and
 * Huawei App Gallery referrals, stores them and applies them to event parameters.
 */
public class AttributionParams extends AParamProvider {
    private final static String TAG = "AttributionParams";
    /**
     * Sets the latch count, so it must equal the number of referral threads that getAttribution
     * starts. A larger value would leave await blocked forever, and a smaller one would let it
     * return before one store has reported.
     */
    private final static int REFERRAL_THREADS_NUMBER = 2;

    private final Context context;
    private final DataStore dataStore;

    /**
     * Stays null until a referral is received or loaded, and apply skips whichever attribution is
     * still null.
     */
    private StoreAttribution playStoreAttribution;
    private StoreAttribution huaweiAttribution;


    public AttributionParams(Context context, DataStore dataStore) {
        this.context = context;
        this.dataStore = dataStore;
    }

    public boolean hasReferralBeenApplied() {
        // The flag counts as false when the key is absent, so referrals are applied until
        // something stores true under this key.
        return dataStore.getBoolean("galdeliaInstallReferrerSent", false);
    }

    public void getAttribution() {
        Thread playStoreThread;
        Thread huaweiThread;

        // If either store key exists, the stores are not queried again and the saved attributions
        // are read back instead.
        if (!alreadyRetrievedReferral()) {
            // The latch is counted down once per store by onComplete, by onFail, or by a false
            // return from getInstallReferrer.
            final CountDownLatch countDownLatch = new CountDownLatch(REFERRAL_THREADS_NUMBER);
            playStoreThread = getReferralData(countDownLatch);
            playStoreThread.start();

            huaweiThread = getHuaweiReferralData(countDownLatch);
            huaweiThread.start();

            try {
                // A join only waits for run() to return, and a callback may arrive after that, so
                // the latch await is what guarantees both stores have reported.
                playStoreThread.join();
                huaweiThread.join();
                countDownLatch.await();
            } catch (Exception e) {
                Log.e(TAG, "Error retrieving referral data from play store, " + e.getMessage());
            }
        } else {
            loadReferralData();
        }
    }

    /**
     * Presence of either key is enough, even if only one store ever produced a referral.
     */
    private Boolean alreadyRetrievedReferral() {
        return dataStore.contains("galdeliaGoogleInstallReferrer")
                || dataStore.contains("galdeliaHuaweiInstallReferrer");
    }

    private Thread getHuaweiReferralData(final CountDownLatch countDownLatch) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Request Huawei App Gallery install referrer");
                final HuaweiInstallReferrer installReferrer = new HuaweiInstallReferrer(context);
                // A false return is handled below by counting down directly, so the waiting thread
                // is not left blocked.
                if (!installReferrer.getInstallReferrer(new HuaweiInstallReferrer.HuaweiAttributionCallback() {
                    @Override
                    public void onComplete(String referrer, long clickTimestamp, long installTimestamp) {
                        Log.d(TAG, "Retrieved referral from Huawei App Gallery - " + referrer);
                        // Runs on whatever thread delivers the callback, and it sets the field
                        // before the count-down releases getAttribution.
                        huaweiAttributionCallback(referrer, clickTimestamp, installTimestamp);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFail() {
                        countDownLatch.countDown();
                    }
                })) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    private Thread getReferralData(final CountDownLatch countDownLatch) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Request PlayStore install referrer");
                final PlayStoreInstallReferrer referrer = new PlayStoreInstallReferrer(context);
                if (!referrer.getInstallReferrer(new PlayStoreInstallReferrer.PlayStoreAttributionCallback() {
                    @Override
                    public void onComplete(String referrer, long clickTimestamp, long installTimestamp) {
                        Log.d(TAG, "Retrieved referral from Play Store - " + referrer);
                        // The attribution is built and stored before countDown, so it is in place
                        // by the time await returns.
                        playStoreAttributionCallback(referrer, clickTimestamp, installTimestamp);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFail() {
                        Log.d(TAG, "No play store referral");
                        countDownLatch.countDown();
                    }
                })) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    private void loadReferralData() {
        playStoreAttribution = StoreAttribution.load(dataStore, StoreAttribution.Store.PlayStore);
        huaweiAttribution = StoreAttribution.load(dataStore, StoreAttribution.Store.Huawei);
    }

    /**
     * Holds the referral in memory for apply and writes it to the DataStore so that a later load
     * can read it back.
     */
    private void playStoreAttributionCallback(String referrer, long clickTimestamp, long installTimestamp) {
        playStoreAttribution = new StoreAttribution(
                StoreAttribution.Store.PlayStore,
                referrer,
                clickTimestamp,
                installTimestamp
        );
        playStoreAttribution.save(dataStore);
    }

    private void huaweiAttributionCallback(String referrer, long clickTimestamp, long installTimestamp) {
        huaweiAttribution = new StoreAttribution(
                StoreAttribution.Store.Huawei,
                referrer,
                clickTimestamp,
                installTimestamp
        );
        huaweiAttribution.save(dataStore);
    }

    @Override
    public Map<String, String> apply(Map<String, String> eventMap) {
        // Once the sent flag is true, the map is returned unchanged and no attribution is added.
        if (this.hasReferralBeenApplied()) {
            return eventMap;
        }

        // When both attributions are present, both are applied to the same map, Play Store first,
        // so Huawei entries applied later can overwrite shared keys.
        if (this.playStoreAttribution != null) {
            this.playStoreAttribution.apply(eventMap);
        }

        if (this.huaweiAttribution != null) {
            this.huaweiAttribution.apply(eventMap);
        }

        return eventMap;
    }
}
