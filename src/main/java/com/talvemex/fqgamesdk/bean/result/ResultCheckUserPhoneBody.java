package com.talvemex.fqgamesdk.bean.result;

/**
 * Phone check answer: status is the value_true string when the phone has an account.
 */
public class ResultCheckUserPhoneBody {
    private String status;

    public String getStatus() {
        return status;
    }
}
