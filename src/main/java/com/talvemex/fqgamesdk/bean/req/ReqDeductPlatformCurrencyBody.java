/*
 * Mutable holder for the parameters of a platform-currency deduction request. It has only the
 * implicit no-argument constructor, so every field starts as null and is filled through setters,
 * and each getter returns whatever was last set.
 */
package com.talvemex.fqgamesdk.bean.req;

public class ReqDeductPlatformCurrencyBody {
    private String uid;
    private String cpBillNo;
    private String extraInfo;
    /**
     * The amount is kept as text, so no numeric parsing or range check happens here; any format
     * rule lies with the code that sets or reads it.
     */
    private String orderAmount;
    private String roleName;
    private String remark;
    /**
     * This flag is also text rather than boolean, and the class accepts any string for it.
     */
    private String isTest;
    private String subject;
    private String serverId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCpBillNo() {
        return cpBillNo;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIsTest() {
        return isTest;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
