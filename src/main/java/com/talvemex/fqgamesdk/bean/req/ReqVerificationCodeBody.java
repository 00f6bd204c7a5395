package com.talvemex.fqgamesdk.bean.req;

/**
 * Asks the server to send an SMS code to phone; codeType says what the code is for
 * (phone login, bind phone or forgotten password).
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqVerificationCodeBody {
    private String phone;
    private String codeType;

    public ReqVerificationCodeBody(String phone, String codeType) {
        this.phone = phone;
        this.codeType = codeType;
    }
}
