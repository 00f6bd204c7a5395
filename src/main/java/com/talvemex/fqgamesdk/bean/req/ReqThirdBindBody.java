package com.talvemex.fqgamesdk.bean.req;

/**
 * Binds a third-party account (a LINE access token) to the logged-in uid.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqThirdBindBody {
    private String uid;
    private String idToken;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }
}
