package com.talvemex.fqgamesdk.bean.req;

/**
 * User data handed to the float ball page.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqFloatBallBody {
    private String uid;
    private String token;

    public ReqFloatBallBody(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
