package com.talvemex.fqgamesdk.bean.result;

/**
 * Body type of the huaweiOrder answer; nothing calls huaweiOrder.
 */
public class ResultHuaweiOrderBody {
}
