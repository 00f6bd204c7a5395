package com.talvemex.fqgamesdk.bean.req;

/**
 * Init request body: the channel's ad id.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqInitBody {
    private String adId;

    public ReqInitBody(String adId) {
        this.adId = adId;
    }
}
