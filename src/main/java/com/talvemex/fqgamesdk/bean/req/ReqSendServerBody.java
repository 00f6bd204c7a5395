package com.talvemex.fqgamesdk.bean.req;

/**
 * Reports the game server and role the player entered.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqSendServerBody {
    private String gameServerId;
    private String roleLev;
    private String roleName;
    private String uid;

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
