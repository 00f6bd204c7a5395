/*
 * Write-only holder of the fields sent when a Google Play order is created. Every field is a
 * String, so amounts and flags such as orderAmount, isCoin and isTest travel as text. With no
 * getters, the values reach the server only when the object is serialized, and any field left
 * unset stays null.
 */
package com.talvemex.fqgamesdk.bean.req;

/**
 * Creates a Google Play order on the server from the game's PaymentInfo.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqGooglePayBody {
    /**
     * productCode and isCoin have no counterpart in ReqPayPalOrderBody; the order fields that
     * follow match it name for name.
     */
    private String productCode;
    private String payType;
    private String isCoin;
    private String orderPlatform;
    private String orderType;
    private String orderAmount;
    private String isTest;
    private String subject;
    private String roleName;
    private String remark;
    private String cpBillNo;
    private String uid;
    private String serverId;
    private String extraInfo;
    /**
     * tdid, mac and androidid are device fields that the PayPal order body lacks; renaming any of
     * them changes the JSON key the server receives.
     */
    private String tdid;
    private String mac;
    private String androidid;

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setIsCoin(String isCoin) {
        this.isCoin = isCoin;
    }

    public void setOrderPlatform(String orderPlatform) {
        this.orderPlatform = orderPlatform;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setTdid(String tdid) {
        this.tdid = tdid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }
}
