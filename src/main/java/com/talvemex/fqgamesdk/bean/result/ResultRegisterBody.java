package com.talvemex.fqgamesdk.bean.result;

/**
 * Register answer: the account, its login token and password (a visitor gets its name and
 * password from the server). isRegister says a new account was made.
 */
public class ResultRegisterBody {
    private String uid;
    private String token;
    private String userName;
    private String pwd;
    private boolean isRegister;
    private boolean isWhiteList;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public boolean isWhiteList() {
        return isWhiteList;
    }
}
