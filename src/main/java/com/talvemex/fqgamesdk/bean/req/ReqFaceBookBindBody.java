package com.talvemex.fqgamesdk.bean.req;

/**
 * Binds a Facebook account to the logged-in uid.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqFaceBookBindBody {
    private String uid;
    private String playerid;
    private String idToken;
    private String appId;
    private String loginType;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPlayerid(String playerid) {
        this.playerid = playerid;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
