/*
 * Carries the six values of a Huawei player login as strings. The constructor stores each argument
 * unchanged, with no check for null or empty values, and the setters can later replace any of them
 * one at a time.
 */
package com.talvemex.fqgamesdk.bean.req;

public class ReqHuaweiLoginBody {
    private String playerId;
    private String appId;
    private String cpId;
    private String ts;
    private String playerLevel;
    private String playerSSign;

    public ReqHuaweiLoginBody(String playerId, String appId, String cpId, String ts, String playerLevel, String playerSSign) {
        this.playerId = playerId;
        this.appId = appId;
        this.cpId = cpId;
        this.ts = ts;
        this.playerLevel = playerLevel;
        this.playerSSign = playerSSign;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getPlayerLevel() {
        return playerLevel;
    }

    public void setPlayerLevel(String playerLevel) {
        this.playerLevel = playerLevel;
    }

    /**
     * The accessors for playerSSign are spelled getplayerSSign and setplayerSSign, with a
     * lower-case p, so callers must use that exact spelling.
     */
    public String getplayerSSign() {
        return playerSSign;
    }

    public void setplayerSSign(String playerSSign) {
        this.playerSSign = playerSSign;
    }

}
