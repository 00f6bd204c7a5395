package com.talvemex.fqgamesdk.bean.result;

/**
 * Login answer: the account, its login token and password. isRegister says this login made a
 * new account (the registration events fire then).
 */
public class ResultLoginBody {
    private String uid;
    private String token;
    private String userName;
    private String pwd;
    private String phone;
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

    public String getPhone() {
        return phone;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public boolean isWhiteList() {
        return isWhiteList;
    }
}
