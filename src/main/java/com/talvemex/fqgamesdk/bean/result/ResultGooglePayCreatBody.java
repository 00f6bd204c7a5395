package com.talvemex.fqgamesdk.bean.result;

import com.google.gson.JsonObject;

/**
 * Google Play order answer: orderId is the server order, product holds the Play productId; a
 * non-empty address means pay on that web page instead.
 */
public class ResultGooglePayCreatBody {
    private String orderId;
    private String address;
    private JsonObject product;

    public String getOrderId() {
        return orderId;
    }

    public String getAddress() {
        return address;
    }

    public JsonObject getProduct() {
        return product;
    }
}
