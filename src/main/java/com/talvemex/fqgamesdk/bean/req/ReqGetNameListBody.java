package com.talvemex.fqgamesdk.bean.req;

/**
 * Request body of the account name list: it has no fields, the header says who asks.
 */
public class ReqGetNameListBody {
}
