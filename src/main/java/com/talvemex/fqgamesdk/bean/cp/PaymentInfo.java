/*
 * Holds the fields of a game's payment request as strings, filled in through setters. The class
 * implements Parcelable so it can be passed between screens. writeToParcel and the Parcel
 * constructor write and read the eleven fields in one fixed order, and CREATOR uses that
 * constructor to rebuild the object on the receiving side.
 */
package com.talvemex.fqgamesdk.bean.cp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment the game asks for (FqGame.pay / payPalPay). It travels to the pay screens as the
 * Intent extra "paymentInfo". The amount is text (e.g. "0.99").
 */
public class PaymentInfo implements Parcelable {
    private String uid;
    private String cpBillNo;
    /**
     * Kept as text, so no numeric rounding happens here.
     */
    private String orderAmount;
    private String productCode;
    private String subject;
    private String roleId;
    private String roleName;
    private String serverId;
    private String remark;
    private String extraInfo;
    /**
     * Set through setTdAppId and carried through the parcel like the other fields, but this class
     * has no getter for it.
     */
    private String tdAppId;

    /**
     * The empty constructor lets a caller start blank and fill fields through the setters.
     */
    public PaymentInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving one line on either side shifts every
     * later value into the wrong field.
     */
    protected PaymentInfo(Parcel in) {
        uid = in.readString();
        cpBillNo = in.readString();
        orderAmount = in.readString();
        productCode = in.readString();
        subject = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        serverId = in.readString();
        remark = in.readString();
        extraInfo = in.readString();
        tdAppId = in.readString();
    }

    /**
     * Android calls this to rebuild the object, for example when a screen reads the "paymentInfo"
     * extra.
     */
    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns it as null, so unset fields stay unset
        // after the trip.
        dest.writeString(uid);
        dest.writeString(cpBillNo);
        dest.writeString(orderAmount);
        dest.writeString(productCode);
        dest.writeString(subject);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(serverId);
        dest.writeString(remark);
        dest.writeString(extraInfo);
        dest.writeString(tdAppId);
    }

    public String getUid() {
        return uid;
    }

    public String getCpBillNo() {
        return cpBillNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSubject() {
        return subject;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRemark() {
        return remark;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setTdAppId(String tdAppId) {
        this.tdAppId = tdAppId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
