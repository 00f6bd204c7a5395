/*
 * Adds Google consent parameters to an event map, using a fresh GDPRHelper on every call. Nothing
 * is added when Google DMA is reported as disabled. Otherwise each of the three values is written
 * only when it is non-null.
 */
package com.galdelia.android.params;

import android.content.Context;

import com.galdelia.android.params.base.AParamProvider;
import com.galdelia.android.utils.GDPRHelper;

import java.util.Map;

public class DMAParams extends AParamProvider {
    private final Context context;
    public DMAParams(Context context){
        this.context = context;
    }

    @Override
    public Map<String, String> apply(Map<String, String> eventMap) {
        GDPRHelper gdprHelper = new GDPRHelper(context);

        if (gdprHelper.isGoogleDMADisabled()) {
            return eventMap;
        }

        Boolean adPersonalization = gdprHelper.getGoogleAdPersonalization();
        Boolean adUserData = gdprHelper.getGoogleAdUserData();
        String iabPurposes = gdprHelper.getPurposeConsentsTCF();

        // A null Boolean means no value is available, so the key is left absent rather than being
        // set to "false".
        if (adPersonalization != null) {
            eventMap.put("ad_personalization",
                    adPersonalization ? "true" : "false");
        }

        if (adUserData != null) {
            eventMap.put("ad_user_data",
                    adUserData ? "true" : "false");
        }

        if (iabPurposes != null) {
            // The TCF purpose-consents string is copied unchanged.
            eventMap.put("iab_tcf", iabPurposes);
        }

        return eventMap;
    }
}
