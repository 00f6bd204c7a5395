package com.talvemex.fqgamesdk.bean.result;

/**
 * Answer head: responseCode is one of ResponseCodeConstant ("00000" is success), responseMsg the
 * server's text for it.
 */
public class ResultHeader {
    private String responseCode;
    private String responseMsg;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }
}
