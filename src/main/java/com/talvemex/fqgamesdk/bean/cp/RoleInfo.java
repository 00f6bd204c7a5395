/*
 * Plain holder of four role strings, the level included, kept as text. Each getter returns what
 * its setter last stored, or null if that setter was never called. Nothing here checks or converts
 * a value.
 */
package com.talvemex.fqgamesdk.bean.cp;

/**
 * The role the player entered, as the game reports it (FqGame.commitRoleInfo).
 */
public class RoleInfo {
    private String uid;
    private String gameServerId;
    private String roleName;
    private String roleLev;

    public String getUid() {
        return uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLev() {
        return roleLev;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }
}
