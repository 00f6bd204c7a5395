/*
 * Groups the four strings of a Huawei purchase request: purchase token, product id, account flag
 * and uid. The constructor stores each argument as given, with no validation, and the setters
 * overwrite single fields afterwards, so the object holds the last value written to each field.
 */
package com.talvemex.fqgamesdk.bean.req;

public class ReqHuaweiPayBody {

    private String purchaseToken;
    private String productId;
    private String accountFlag;
    private String uid;

    public ReqHuaweiPayBody(String purchaseToken, String productId, String accountFlag, String uid) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.accountFlag = accountFlag;
        this.uid = uid;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAccountFlag() {
        return accountFlag;
    }

    public void setAccountFlag(String accountFlag) {
        this.accountFlag = accountFlag;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
