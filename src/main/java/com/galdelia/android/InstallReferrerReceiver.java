package com.galdelia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdelia.android.store.SharedPrefsStore;
import com.galdelia.android.utils.StoreAttribution;

/**
 * Receives the referrer info sent when a user installs the application from a
 * referral URL.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Stores a non-empty "referrer" extra in the install preferences, as the Play Store referral
     * that AttributionParams adds to the requests.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including one from a broadcast with no extras, is swallowed so this
        // receiver never crashes the app.
        try {
            Bundle extras = intent.getExtras();
            String referrerInfo = extras.getString("referrer");

            // A missing or empty referrer keeps any earlier stored value.
            if (referrerInfo == null || referrerInfo.length() == 0) {
                return;
            }

            // The broadcast gives no timestamps; they are sent as 0.
            new StoreAttribution(StoreAttribution.Store.PlayStore, referrerInfo, 0, 0)
                    .save(new SharedPrefsStore(context));
        } catch (Exception e) {
        }
    }
}
