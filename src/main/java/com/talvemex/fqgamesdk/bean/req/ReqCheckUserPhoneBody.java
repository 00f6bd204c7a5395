package com.talvemex.fqgamesdk.bean.req;

/**
 * Asks whether phone belongs to a registered account.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqCheckUserPhoneBody {
    private String phone;

    public ReqCheckUserPhoneBody(String phone) {
        this.phone = phone;
    }
}
