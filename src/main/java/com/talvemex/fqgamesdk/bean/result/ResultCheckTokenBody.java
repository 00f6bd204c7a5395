package com.talvemex.fqgamesdk.bean.result;

/**
 * Token check answer: the token to keep using.
 */
public class ResultCheckTokenBody {
    private String token;

    public String getToken() {
        return token;
    }
}
