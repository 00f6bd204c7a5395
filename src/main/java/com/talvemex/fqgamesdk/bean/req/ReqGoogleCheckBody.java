package com.talvemex.fqgamesdk.bean.req;

/**
 * Body type of the googleCheckPay answer; its callers read only the head.
 */
public class ReqGoogleCheckBody {
}
