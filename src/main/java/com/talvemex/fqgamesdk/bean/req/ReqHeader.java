/*
 * Header half of every request envelope: twenty String fields, each written through its own setter
 * and never read back here, so their values matter only when the object is serialized. Fields left
 * unset stay null. timestamp and verificationCode belong to one particular request, while the rest
 * describe the device, the channel and the session.
 */
package com.talvemex.fqgamesdk.bean.req;

/**
 * Request head: device, channel and login data, the timestamp and the signature of the body
 * (verificationCode), all filled by ApiRequests.buildHeader.
 */
public class ReqHeader {
    private String osInfo;
    private String model;
    private String networkType;
    private String requestIp;
    private String imei;
    private String idfa;
    private String osType;
    private String appId;
    private String channelId;
    private String adId;
    private String adFlag;
    private String unitAdId;
    private String sdkVersion;
    private String gameVersion;
    /**
     * token carries the session; SdkConfig also keeps a static token, which the return-login
     * presenter replaces after each successful login.
     */
    private String token;
    private String tdid;
    private String androidid;
    private String shareInfo;
    private String timestamp;
    /**
     * verificationCode is the signature of the body, so it must match the body actually sent; a
     * body changed after the header was built leaves this value stale.
     */
    private String verificationCode;

    public void setOsInfo(String osInfo) {
        this.osInfo = osInfo;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdFlag(String adFlag) {
        this.adFlag = adFlag;
    }

    public void setUnitAdId(String unitAdId) {
        this.unitAdId = unitAdId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTdid(String tdid) {
        this.tdid = tdid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
