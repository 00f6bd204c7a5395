/*
 * Holds the values of an initialization response as plain strings, with no constructor, defaults
 * or conversion, so each field is null until its setter runs and every getter returns the last
 * value set. Flags such as closeState, updateState, isFloatDisable and serverStatus are text, not
 * booleans, so their meaning depends on the code that compares them. They sit beside the URLs and
 * contact values they go with, like updateUrl and closeUrl.
 */
package com.talvemex.fqgamesdk.bean.result;

public class ResultInitBody {

    private String closeState;

    private String linkQq;

    private String updateState;

    private String updateUrl;

    private String isFloatDisable;
    private String closeUrl;
    /**
     * adPrams, thirdPartyPrams and gameParams each hold one string as received; any inner
     * structure is left to whoever reads the field to parse.
     */
    private String adPrams;
    private String thirdPartyPrams;
    private String linkTel;
    private String h5GameUrl;
    private String serverStatus;
    private String gameParams;



    public String getCloseState() {
        return closeState;
    }

    public void setCloseState(String closeState) {
        this.closeState = closeState;
    }

    public String getLinkQq() {
        return linkQq;
    }

    public void setLinkQq(String linkQq) {
        this.linkQq = linkQq;
    }

    public String getUpdateState() {
        return updateState;
    }

    public void setUpdateState(String updateState) {
        this.updateState = updateState;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getIsFloatDisable() {
        return isFloatDisable;
    }

    public void setIsFloatDisable(String isFloatDisable) {
        this.isFloatDisable = isFloatDisable;
    }

    public String getCloseUrl() {
        return closeUrl;
    }

    public void setCloseUrl(String closeUrl) {
        this.closeUrl = closeUrl;
    }

    /**
     * Accessor names follow the field spelling adPrams and thirdPartyPrams exactly.
     */
    public String getAdPrams() {
        return adPrams;
    }

    public void setAdPrams(String adPrams) {
        this.adPrams = adPrams;
    }

    public String getThirdPartyPrams() {
        return thirdPartyPrams;
    }

    public void setThirdPartyPrams(String thirdPartyPrams) {
        this.thirdPartyPrams = thirdPartyPrams;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    public String getH5GameUrl() {
        return h5GameUrl;
    }

    public void setH5GameUrl(String h5GameUrl) {
        this.h5GameUrl = h5GameUrl;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public String getGameParams() {
        return gameParams;
    }

    public void setGameParams(String gameParams) {
        this.gameParams = gameParams;
    }
}
