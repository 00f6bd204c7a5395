package com.talvemex.fqgamesdk.config;

import com.talvemex.fqgamesdk.utils.ChannelConfig;

import java.util.List;

/**
 * All fields are static and shared process-wide. The final ones are read from ChannelConfig once,
 * when this class loads, so later changes there never reach them.
 */
public class SdkConfig {
    //开放平台信息BEGIN
    public static String sessionId = "";
    public static String region = "";
    public static String sign = "";
    //开放平台信息END

    public static final String environment = ChannelConfig.getInstance().getAppId();
    public static String baseUrl = ChannelConfig.getInstance().getChannelId();
    public static String webUrl = ChannelConfig.getInstance().getAdId();
    public static String emailPwdUrl = ChannelConfig.getInstance().getAdFlag();
    public static final String appId = ChannelConfig.getInstance().getUnitAdId();
    public static final String appKey = ChannelConfig.getInstance().getAppKey();

    /**
     * Joins version code and name with an underscore: code 12 and name "1.3" give "12_1.3".
     */
    public static final String channelTag = ChannelConfig.getInstance().getVersionCode() + "_" + ChannelConfig.getInstance().getVersionName();
    public static String channel;
    public static String accountId;
    public static String orientation;
    public static String buildType;
    public static String sdkName = "";
    public static String transactionId = ""; //登录验证时需要的

    public static boolean isDebug = false;

    //谷歌商品列表
    public static List<String> skuList = null;

    public static int flags; //0：弹账户切换页，1直接使用账户登录，-1：弹账户切换页,当前游戏没有注册信息

    //充值时需要的
    public static String productId = "";
    public static String orderNo = "";
    public static String h5GameUrl; // H5游戏地址
    public static String callbackUrl = "";
    public static String currency = "";//货币
    public static String purchaseToken = "";
    public static String remark = "";

    /**
     * deviceId is taken from ChannelConfig's getMacAddress at class load and never refreshed.
     */
    public static final String deviceId = ChannelConfig.getInstance().getMacAddress();
}
