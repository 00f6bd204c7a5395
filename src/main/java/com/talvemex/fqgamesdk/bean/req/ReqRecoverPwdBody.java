package com.talvemex.fqgamesdk.bean.req;

/**
 * Sets a new password (MD5) for the account of phone with the SMS code the user typed.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqRecoverPwdBody {
    private String code;
    private String newPwd;
    private String phone;

    public ReqRecoverPwdBody(String code, String newPwd, String phone) {
        this.code = code;
        this.newPwd = newPwd;
        this.phone = phone;
    }
}
