/*
 * Holds process-wide SDK state as public static fields. Channel values are read once from
 * ChannelConfig when the class loads. Session values such as deviceId, accountId and token start
 * null or empty for other code to assign. Nothing here synchronises reads or writes.
 */
package com.talvemex.fqgamesdk.config;

import com.talvemex.fqgamesdk.utils.ChannelConfig;

import java.util.List;

public class SdkConfig {
    //开放平台信息BEGIN
    public static String clientId = "";
    public static String signature = "";
    public static String shareInfo = "";
    //开放平台信息END

    public static final String appId = ChannelConfig.getInstance().getAppId();
    /**
     * Unlike appId, channelId, adId and adFlag are not final, so other code can replace the loaded
     * values at runtime.
     */
    public static String channelId = ChannelConfig.getInstance().getChannelId();
    public static String adId = ChannelConfig.getInstance().getAdId();
    public static String adFlag = ChannelConfig.getInstance().getAdFlag();
    public static final String unitAdId = ChannelConfig.getInstance().getUnitAdId();
    public static final String sdkVersion = ChannelConfig.getInstance().getSdkVersion();

    /**
     * Joins the version code and name with an underscore. For example, code 12 and name "1.3.0"
     * give "12_1.3.0".
     */
    public static final String gameVersion = ChannelConfig.getInstance().getVersionCode() + "_" + ChannelConfig.getInstance().getVersionName();
    public static String deviceId;
    public static String accountId;
    public static String token;
    public static String userName;
    public static String customerServicePhone = "";
    public static String customerServiceQq = "";

    public static boolean isFloatBallDisabled = false;

    // 账号名列表
    public static List<String> userNames = null;

    /**
     * As an int with no initialiser it starts at 0, the account-switch case in the note, until
     * some other code sets it.
     */
    public static int flags; //0：弹账户切换页，1直接使用账户登录，-1：弹账户切换页,当前游戏没有注册信息

    //充值时需要的
    public static String productId = "";
    public static String serverStatus = "";
    public static String h5GameUrl; // H5游戏地址
    public static String tdAppId = "";
    public static String tdGameId = "";
    public static String tdid = "";
    public static String androidId = "";

    /**
     * macAddress is taken from ChannelConfig's getMacAddress at class load and never refreshed.
     */
    public static final String macAddress = ChannelConfig.getInstance().getMacAddress();
}
