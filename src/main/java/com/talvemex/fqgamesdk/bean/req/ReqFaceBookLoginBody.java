package com.talvemex.fqgamesdk.bean.req;

/**
 * Facebook login request body: the Facebook user id, its access token and the Facebook app id.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqFaceBookLoginBody {
    private String playerid;
    private String idToken;
    private String appId;
    private String loginType;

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
