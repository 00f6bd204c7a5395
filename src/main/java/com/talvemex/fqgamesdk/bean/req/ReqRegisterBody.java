package com.talvemex.fqgamesdk.bean.req;

/**
 * Register request body: the visitor register sends empty userName and pwd, the account
 * register the account name and the MD5 of its password.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqRegisterBody {
    private String userName;
    private String pwd;
    private String loginType;
    private String code;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
