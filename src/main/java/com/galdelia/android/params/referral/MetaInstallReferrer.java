/*
 * Reads the install referrer that the Facebook or Instagram app exposes through a content
 * provider, addressed by this app's facebook_app_id string resource. It returns the referrer, its
 * timestamp and a click-through flag, or null.
 */
package com.galdelia.android.params.referral;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

public class MetaInstallReferrer {

    /**
     * Only the first row is read. A missing column, an empty cursor or any exception gives null,
     * and the finally block closes the cursor on every path.
     */
    public MetaInstallReferrerInfo getInstallReferrerInfo(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = getProviderUri(context, getFacebookAppId(context));
            if (uri == null) {
                return null;
            }

            String[] projection = {"install_referrer", "is_ct", "actual_timestamp"};

            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            int referrerIndex = cursor.getColumnIndex("install_referrer");
            int timestampIndex = cursor.getColumnIndex("actual_timestamp");
            int isClickThroughIndex = cursor.getColumnIndex("is_ct");

            if (referrerIndex != -1 && timestampIndex != -1 && isClickThroughIndex != -1) {
                String referrer = cursor.getString(referrerIndex);
                long timestamp = cursor.getLong(timestampIndex);
                // Only a stored 1 counts as click-through; 0 or any other value gives false.
                boolean isClickThrough = cursor.getInt(isClickThroughIndex) == 1;
                return new MetaInstallReferrerInfo(referrer, timestamp, isClickThrough);
            }
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * The Facebook provider is checked first and wins when both apps are present. The app id
     * becomes the URI path, and null means neither provider resolves.
     */
    private Uri getProviderUri(Context context, String facebookAppId) {
        final ProviderInfo facebookProvider = context.getPackageManager()
                .resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0);
        if (facebookProvider != null) {
            return Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + facebookAppId);
        }

        final ProviderInfo instagramProvider = context.getPackageManager()
                .resolveContentProvider("com.instagram.contentprovider.InstallReferrerProvider", 0);
        if (instagramProvider != null) {
            return Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/" + facebookAppId);
        }

        return null;
    }

    /**
     * getIdentifier returns 0 for a missing resource, and getString(0) then throws, which the
     * caller's catch turns into null.
     */
    private String getFacebookAppId(Context context) {
        return context.getResources().getString(
                context.getResources().getIdentifier("facebook_app_id", "string", context.getPackageName()));
    }
}
