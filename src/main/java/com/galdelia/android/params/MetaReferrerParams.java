/*
 * Adds Meta install referrer data to an event map, querying MetaInstallReferrer afresh on every
 * apply call.
 */
package com.galdelia.android.params;

import android.content.Context;
import android.util.Log;

import com.galdelia.android.params.base.AParamProvider;
import com.galdelia.android.params.referral.MetaInstallReferrer;
import com.galdelia.android.params.referral.MetaInstallReferrerInfo;

import java.util.Map;

public class MetaReferrerParams extends AParamProvider {
    private final Context context;

    public MetaReferrerParams(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, String> apply(Map<String, String> eventMap) {
        try {
            MetaInstallReferrerInfo info = (new MetaInstallReferrer()).getInstallReferrerInfo(context);
            // When the lookup returns nothing or no referrer, the map is returned without any Meta
            // keys.
            if ((info == null) || (info.getInstallReferrer() == null)) {
                return eventMap;
            }

            eventMap.put("meta_referrer", info.getInstallReferrer());

            // The timestamp is stored as a decimal string and the click-through flag as "true" or
            // "false".
            eventMap.put("meta_referrer_ts",
                String.valueOf(info.getActualTimestamp())
            );

            eventMap.put("meta_referrer_clickthrough",
                String.valueOf(info.isClickThrough())
            );

            return eventMap;
        } catch (NullPointerException ex) {
            Log.e("GaldeliaSDK", "Error getting Meta Install Referrer" + ex.getMessage());
            return eventMap;
        }
    }
}
