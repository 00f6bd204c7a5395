package com.talvemex.fqgamesdk.bean.req;

/**
 * Login with a third-party token: a Google id token or a LINE access token.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqThirdTokenLoginBody {
    private String idToken;

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }
}
