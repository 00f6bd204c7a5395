// Stand-in for Google Mobile Ads' ResponseInfo (the ad service is not rebuilt here): which adapter
// answered a load (null when none filled it).
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
