package com.talvemex.fqgamesdk.bean.req;

/**
 * Binds phone to the account uid with the SMS code the user typed.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqBindPhoneBody {
    private String phone;
    private String code;
    private String uid;

    public ReqBindPhoneBody(String phone, String code, String uid) {
        this.phone = phone;
        this.code = code;
        this.uid = uid;
    }
}
