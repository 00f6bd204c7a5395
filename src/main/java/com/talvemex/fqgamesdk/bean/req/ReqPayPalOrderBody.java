/*
 * Write-only String holder of the fields sent when a PayPal order is created. The values leave
 * only through serialization, and unset fields stay null. Its twelve fields are the order fields
 * of ReqGooglePayBody without productCode and isCoin, and it has no device fields.
 */
package com.talvemex.fqgamesdk.bean.req;

/**
 * Creates a PayPal order on the server from the game's PaymentInfo.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqPayPalOrderBody {
    private String payType;
    private String orderPlatform;
    private String orderType;
    /**
     * orderAmount is text, so its format, such as decimal places, is whatever the caller put into
     * the string.
     */
    private String orderAmount;
    private String isTest;
    private String subject;
    private String roleName;
    private String remark;
    private String cpBillNo;
    private String uid;
    private String serverId;
    private String extraInfo;

    public void setPayType(String payType) {
        this.payType = payType;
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
}
