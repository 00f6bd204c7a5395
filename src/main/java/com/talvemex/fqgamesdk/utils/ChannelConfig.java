/*
 * Resolves the channel id, ad id and ad flag for the running app, and exposes app version and
 * manifest meta-data lookups. A lazily created singleton runs initConfig once, from its
 * constructor. The three channel values come first from the channel string MCPTool reads, and
 * unitAdId and debug come from a properties file in assets. When the package carries the built-in
 * test combination and that asset file exists, the three values are reread from the file. Any
 * channelId, adId or adFlag that InstallReferrerHelper.parseReferrer saved in PreferenceStore then
 * overrides them. Resource keys and file names come from string resources through AppUtils, so
 * AppUtils needs a context before the first getInstance.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.android.zgj.multiChannelPackageTool.MCPTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <Pre>
 * 功能说明：动态获取运行时渠道配置
 * </Pre>
 */
public class ChannelConfig {

    private String channelId;  // 渠道号 channelId
    private String adId;       // 推广 adId
    private String adFlag;     // 广告标识 adFlag
    private String unitAdId;
    private String debug;

    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ChannelConfig instance;
    private ChannelConfig() {
        initConfig();
    }

    public static ChannelConfig getInstance() {
        if (instance == null) {
            synchronized (ChannelConfig.class) {
                if (instance == null) {
                    instance = new ChannelConfig();
                }
            }
        }
        return instance;
    }


    /**
     * 返回 meta-data 中配置的 app_id.
     */
    public String getAppId() {
        String appId = "";
        try {
            Context context = AppUtils.getContext();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(AppUtils.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // The meta-data key is itself read from the "app_id" string resource; appending ""
            // turns a missing entry into the text "null". Any other Throwable, such as a missing
            // meta-data bundle, leaves "".
            appId = appInfo.metaData.getString(AppUtils.getString(AppUtils.getResourceId("app_id", "string"))) + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // do nothing
        }
        return appId;
    }

    public String getMetaData(String key) {
        String value = "";
        try {
            Context context = AppUtils.getContext();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(AppUtils.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the key is absent; unlike in getAppId, a missing meta-data bundle
            // is not caught here.
            return appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getSdkVersion() {
        return AppUtils.sdkVersion;
    }

    /**
     * 根据动态读取的渠道配置文件返回渠道号
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * 根据动态读取的渠道配置文件返回推广ID.
     */
    public String getAdId() {
        return adId;
    }

    /**
     * 根据动态读取的渠道配置文件返回广告标识.
     */
    public String getAdFlag() {
        return adFlag;
    }

    /**
     * 返回客户端应用的版本号.
     */
    public String getVersionCode() {
        String versionCode = "";
        try {
            PackageManager manager = AppUtils.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(AppUtils.getContext().getPackageName(), 0);
            // Appending the int to "" gives its decimal text; for example, 12 becomes "12".
            versionCode += info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 返回客户端应用的版本名称.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageManager manager = AppUtils.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(AppUtils.getContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 初始化参数
     */
    private void initConfig() {

        channelId = findChannelValue(
                AppUtils.getString(AppUtils.getResourceId("key_channel_id", "string")),
                AppUtils.getString(AppUtils.getResourceId("default_channel_id", "string"))
        );

        adId = findChannelValue(
                AppUtils.getString(AppUtils.getResourceId("key_ad_id", "string")),
                AppUtils.getString(AppUtils.getResourceId("default_ad_id", "string"))
        );

        adFlag = findChannelValue(
                AppUtils.getString(AppUtils.getResourceId("key_ad_flag", "string")),
                AppUtils.getString(AppUtils.getResourceId("default_ad_flag", "string"))
        );

        // Read from the asset file on every start, not only for the test channel; a missing file
        // or key gives "" for unitAdId and "0" for debug.
        unitAdId = readChannelProperty(
                "unitAdId","");

        debug = readChannelProperty(
                "debug","0");


        // 渠道信息为测试配置且存在渠道配置文件时，改用文件中的配置
        if (channelId.equals("1007")
                && adId.equals("14")
                && adFlag.equals("csyxaz_test_0001")
                && hasChannelInfoFile()) {
            // Falls back to the same resource defaults used by findChannelValue when the file
            // lacks a key.
            channelId = readChannelProperty(
                    AppUtils.getString(AppUtils.getResourceId("key_channel_id", "string")),
                    AppUtils.getString(AppUtils.getResourceId("default_channel_id", "string"))
            );
            adId = readChannelProperty(
                    AppUtils.getString(AppUtils.getResourceId("key_ad_id", "string")),
                    AppUtils.getString(AppUtils.getResourceId("default_ad_id", "string"))
            );
            adFlag = readChannelProperty(
                    AppUtils.getString(AppUtils.getResourceId("key_ad_flag", "string")),
                    AppUtils.getString(AppUtils.getResourceId("default_ad_flag", "string"))
            );

            // 以 SDK 本地存储的渠道配置信息优先
            channelId = PreferenceStore.getInstance().getStringOrDefault("channelId", channelId);
            // These keys are written by InstallReferrerHelper.parseReferrer, so a referrer seen on
            // first install replaces the file values; a key never stored keeps the file value.
            adId = PreferenceStore.getInstance().getStringOrDefault("adId", adId);
            adFlag = PreferenceStore.getInstance().getStringOrDefault("adFlag", adFlag);
        }

    }

    /**
     * 判斷 Assets 裡面有无自定義的渠道配置文件存在
     */
    private boolean hasChannelInfoFile() {
        try {
            // Lists only the top level of assets, so a file in a subfolder is not found.
            String[] allFileList = AppUtils.getContext().getAssets().list("");
            for (String fileName : allFileList) {
                if (AppUtils.getString(AppUtils.getResourceId("key_channel_info_file_name", "string")).equals(fileName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从 Assets 中的渠道配置文件读取指定属性，读取不到时返回默认值
     */
    private String readChannelProperty(String key, String defaultValue) {
        String returnValue = "";
        try {
            Properties p = new Properties();
            String channelInfoFileName = AppUtils.getString(AppUtils.getResourceId("key_channel_info_file_name", "string"));
            try (InputStream in = AppUtils.getContext().getAssets().open(channelInfoFileName)) {
                p.load(in);
            }
            // Null for an absent key; the finally block maps both null and "" to defaultValue. An
            // IOException, such as a missing file, also ends there with "" and so returns the
            // default.
            returnValue = p.getProperty(key);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(returnValue)) {
                return defaultValue;
            } else {
                return returnValue;
            }
        }
    }

    /**
     * 读取渠道信息
     */
    private String findChannelValue(String key, String defaultValue) {
        Context context = AppUtils.getContext();
        // The channel string is split on the "channel_info_separator" resource; each item is read
        // as a key, a separator and a value.
        String channelInfo = MCPTool.getChannelId(context, null, "");

        String[] channelInfoItem = channelInfo.split(
                AppUtils.getString(AppUtils.getResourceId("channel_info_separator", "string"))
        );
        String returnValue = "";
        for (String item : channelInfoItem) {
            // Takes the first item that contains the key anywhere, and returns everything after
            // the first "separator" character (the whole item if it has none, since -1 plus 1 is
            // 0). Each non-matching item before a match resets to the default, so no match returns
            // the default. An empty channel string splits into one empty item, which also returns
            // the default.
            if (item.contains(key)) {
                returnValue = item.substring(
                        item.indexOf(
                                AppUtils.getString(AppUtils.getResourceId("separator", "string"))
                        ) + 1
                );
                break;
            } else {
                returnValue = defaultValue;
            }
        }
        return returnValue;
    }

    /**
     * 返回运行时手机WIFI的MAC地址.（无法获取时返回 null）
     */
    public String getMacAddress() {
        Context ctx = AppUtils.getContext();
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            // Android reports this fixed placeholder when the real address is withheld, so it is
            // treated as unavailable.
            if ("02:00:00:00:00:00".equals(wifiInfo.getMacAddress().trim())) {
                return null;
            } else {
                return wifiInfo.getMacAddress().trim();
            }
        }
        return null;
    }

    public String getUnitAdId() {
        return unitAdId;
    }


    public String getScreenOrientation() {
        // Returns null when the manifest has no such meta-data entry.
        return getMetaData("FQScreenOrientation");
    }

    public String getBuildType() {
        return getMetaData("FQBuildType");
    }

}
