package com.talvemex.fqgamesdk.bean.req;

/**
 * Asks the server whether the order of a CP bill number is paid.
 * Field names are the JSON keys and take part in the request signature.
 */
public class ReqCheckPayResultBody {
    private String cpBillNo;

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }
}
