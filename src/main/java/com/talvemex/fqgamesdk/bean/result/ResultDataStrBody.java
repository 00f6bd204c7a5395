package com.talvemex.fqgamesdk.bean.result;

/**
 * Body type of the getUnitAd answer; nothing calls getUnitAd.
 */
public class ResultDataStrBody {
}
