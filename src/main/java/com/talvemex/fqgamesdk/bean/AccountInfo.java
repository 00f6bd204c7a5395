/*
 * Holds one account's identifiers, credentials and login details as mutable fields with plain
 * getters and setters, and moves them across a Parcel. writeToParcel flattens the eight fields and
 * the Parcel constructor, reached through CREATOR, rebuilds an instance from them, so the two must
 * stay in step whenever a field is added or removed.
 */
package com.talvemex.fqgamesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account record that can be passed between components through a Parcel.
 */
public class AccountInfo implements Parcelable {
    /**
     * Stores the values as given without checks; null strings are allowed and survive a Parcel
     * round trip, since writeString and readString carry null.
     */
    public AccountInfo(String uid, String account, String pwd, String token, String loginType, String phone, long timestamp, boolean isWhiteList) {
        this.uid = uid;
        this.account = account;
        this.pwd = pwd;
        this.token = token;
        this.loginType = loginType;
        this.phone = phone;
        this.timestamp = timestamp;
        this.isWhiteList = isWhiteList;
    }

    private String uid;
    private String account;
    private String pwd;
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isWhiteList() {
        return isWhiteList;
    }

    public void setWhiteList(boolean whiteList) {
        isWhiteList = whiteList;
    }

    private String loginType;
    private String phone;
    private long timestamp;
    private boolean isWhiteList;

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Fields are written in a fixed order. The flag goes as an int (1 or 0), as writeBoolean writes
     * it, since writeBoolean itself needs API 29 (Q).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.account);
        dest.writeString(this.pwd);
        dest.writeString(this.token);
        dest.writeString(this.loginType);
        dest.writeString(this.phone);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.isWhiteList ? 1 : 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either method breaks
     * unparcelling.
     */
    protected AccountInfo(Parcel in) {
        this.uid = in.readString();
        this.account = in.readString();
        this.pwd = in.readString();
        this.token = in.readString();
        this.loginType = in.readString();
        this.phone = in.readString();
        this.timestamp = in.readLong();
        // Any nonzero int reads as true, so the 1 written for true comes back as true and the 0 as
        // false.
        this.isWhiteList = in.readInt() != 0;
    }

    /**
     * Android finds this field by its exact name, a public static final CREATOR, when
     * unparcelling; renaming or removing it makes AccountInfo unreadable from a Parcel.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, used when reading typed
            // arrays of AccountInfo.
            return new AccountInfo[size];
        }
    };
}
