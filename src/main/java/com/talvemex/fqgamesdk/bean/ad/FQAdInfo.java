/*
 * Holds one ad event record: the ad space, format, network, unit and action. getBundle flattens it
 * into a Bundle of strings. Each constructor copies unitAdId, uid and sdkVersion from SdkConfig at
 * construction, so later reassignment of those config fields does not change an existing record.
 * The five-argument constructor fills medium from SdkConfig.accountId, while the others take
 * medium as a parameter. Only the seven-argument constructor sets errmsg.
 */
package com.talvemex.fqgamesdk.bean.ad;

import android.os.Bundle;

import com.talvemex.fqgamesdk.config.SdkConfig;

public class FQAdInfo {

    /**
     * Values meant for the action field; no constructor or setter checks against them.
     */
    public static final String ACTION_REQUEST = "request";
    public static final String ACTION_LOAD = "load";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_SHOW = "show";
    public static final String ACTION_ERROR = "error";
    public static final String ACTION_REWARD = "reward";
    public static final String ACTION_NO_REWARD = "no_reward";

    /**
     * Values meant for the type field.
     */
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_INTER = "inter";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_NATIVE = "native";

    /**
     * Values meant for the agentName field.
     */
    public static final String AGENT_IS = "ironSource";
    public static final String AGENT_ADMOB = "admob";
    public static final String AGENT_FB = "facebook";

    /**
     * Comes from SdkConfig.unitAdId, unlike adUnitId below, which each caller passes in.
     */
    private String unitAdId;
    private String action; //request  load  click show
    private String spaceId;
    private String agentName; //is admod fb
    private String type;  //inter  banner
    private String adUnitId;
    private String medium;
    /**
     * Always SdkConfig.accountId as of construction, and there is no setter for it.
     */
    private String uid;
    /**
     * Null unless the seven-argument constructor or setErrmsg supplies it.
     */
    private String errmsg;
    private String sdkVersion;

    public FQAdInfo(String spaceId, String type, String adUnitId, String agentName, String action) {
        this.spaceId = spaceId;
        this.type = type;
        this.adUnitId = adUnitId;
        // Here medium and uid end up with the same value.
        this.medium = SdkConfig.accountId;
        this.agentName = agentName;
        this.action = action;
        this.unitAdId = SdkConfig.unitAdId;
        this.uid = SdkConfig.accountId;
        this.sdkVersion = SdkConfig.sdkVersion;
    }

    public FQAdInfo(String spaceId, String type, String adUnitId, String medium, String agentName, String action) {
        this.spaceId = spaceId;
        this.type = type;
        this.adUnitId = adUnitId;
        this.medium = medium;
        this.agentName = agentName;
        this.action = action;
        this.unitAdId = SdkConfig.unitAdId;
        this.uid = SdkConfig.accountId;
        this.sdkVersion = SdkConfig.sdkVersion;
    }

    public FQAdInfo(String spaceId, String type, String adUnitId, String medium, String agentName, String action, String errmsg) {
        this.spaceId = spaceId;
        this.type = type;
        this.adUnitId = adUnitId;
        this.medium = medium;
        this.agentName = agentName;
        this.action = action;
        this.unitAdId = SdkConfig.unitAdId;
        this.uid = SdkConfig.accountId;
        this.errmsg = errmsg;
        this.sdkVersion = SdkConfig.sdkVersion;
    }

    public String getUnitAdId() {
        return unitAdId;
    }

    public void setUnitAdId(String unitAdId) {
        this.unitAdId = unitAdId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Copies nine fields under keys named after them; agentName is not among them.
     */
    public Bundle getBundle() {
        Bundle b = new Bundle();
        b.putString("spaceId", spaceId);
        b.putString("type", type);
        b.putString("adUnitId", adUnitId);
        b.putString("medium", medium);
        b.putString("action", action);
        b.putString("unitAdId", unitAdId);
        b.putString("uid", uid);
        b.putString("sdkVersion", sdkVersion);
        // A null errmsg is still stored, so the key is present with a null value.
        b.putString("errmsg", errmsg);
        return b;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
