package com.talvemex.fqgamesdk.bean.req;

/**
 * Login request body. pwd is the MD5 of the password, or the SMS code for a phone code login.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqLoginBody {
    private String userName;
    private String pwd;
    private String loginType;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
