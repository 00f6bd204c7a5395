package com.galdelia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Receives the referrer info sent when a user installs the application from a
 * referral URL.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    final String INSTALL_PREFERENCE = "galdeliaInstallPreferences";
    final String REFERRAL_KEY = "galdeliaInstallReferrer";

    /**
     * Stores a non-empty "referrer" extra in the install preferences.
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

            SharedPreferences preferences = context.getSharedPreferences(
                    INSTALL_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(REFERRAL_KEY, referrerInfo);

            // commit writes synchronously, so the value is stored before onReceive returns.
            editor.commit();
        } catch (Exception e) {
        }
    }
}
