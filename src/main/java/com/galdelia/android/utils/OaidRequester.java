/*
 * Looks up the OAID once, in the constructor: first from the Huawei identifier client, and from
 * the MSA SDK only when Huawei produced no id. Both sources are found by class name through
 * Reflection, so either library may be absent. getOaid then returns null, an empty string or the
 * id.
 */
package com.galdelia.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * This class will attempt to get the OAID
 */
public class OaidRequester {
    private static final String TAG = "OaidRequester";
    private String oaid;
    private boolean isLimitAdTrackingEnabled;
    Boolean hasMsaOaid = false;
    Boolean hasHuaweiOaid = false;

    public OaidRequester(Context context) throws Exception {
        if (context == null) {
            Log.e(TAG, "invalid input param");
            return;
        }
        requestHuaweiOaid(context);
    }

    private void requestHuaweiOaid(Context context) throws Exception {
        hasHuaweiOaid = Reflection.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient") != null;
        // On the constructor path oaid is still null here, so the Huawei call depends only on
        // whether the client class is loadable.
        if (hasHuaweiOaid && TextUtils.isEmpty(oaid)) {
            setAdIdData(context);
        }
        //OAID of this device
        Log.d(TAG, "HUAWEI AdId: " + oaid);
        // Only null falls through to MSA; an empty id from Huawei is kept as it is.
        if (oaid == null) {
            requestMsaOaid(context);
        }
    }

    private void setAdIdData(Context context) throws Exception {
        Object adIdInfo = HuaweiAdId.getAdIdWithRetry(context, 3);
        if (adIdInfo == null) {
            Log.d(TAG, "Huawei AdId request failed");
        } else {
            oaid = HuaweiAdId.getId(adIdInfo);
            // The limit-ad-tracking flag is set only on this Huawei path and stays false when the
            // id comes from MSA.
            isLimitAdTrackingEnabled = HuaweiAdId.isLimitAdTrackingEnabled(adIdInfo);
        }
    }

    private void requestMsaOaid(Context context) throws InterruptedException {
        hasMsaOaid = Reflection.forName("com.bun.miitmdid.core.MdidSdkHelper") != null;
        // Uses reflection to get the OAID
        if (hasMsaOaid) {
            MsaOaid msaOaid = new MsaOaid(context);
            if (msaOaid == null) {
                Log.d(TAG, "OAID MSA request failed");
            } else {
                // Blocks for up to 3000 ms; a timeout leaves oaid null.
                this.oaid = msaOaid.getOaid(3000);
            }
        }
        //OAID of this device
        Log.d(TAG, "MSA OAID: " + oaid);
    }
    public String getOaid() {
        return oaid;
    }
    public boolean getIsLimitAdTrackingEnabled() { return isLimitAdTrackingEnabled; }
}
