package com.talvemex.fqgamesdk.bean.req;

/**
 * Tells the server a Google Play purchase was made so it credits the order; orderId is the
 * server order id the purchase carries as its obfuscated profile id.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqGoogleConsumeBody {
    private String uid;
    private String orderId;
    private String productId;
    private String packageName;
    private String token;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
