package com.talvemex.fqgamesdk.bean.result;

/**
 * Pay result answer: status "1" means paid; orderAmount is the amount paid.
 */
public class ResultCheckPayResultBody {
    private String status;
    private String orderAmount;

    public String getStatus() {
        return status;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
