package com.talvemex.fqgamesdk.bean.req;

/**
 * Asks whether a saved login token is still valid.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqCheckTokenBody {
    private String token;

    public ReqCheckTokenBody(String token) {
        this.token = token;
    }
}
