/*
 * Picks the server base URL and the web page URLs once, when the class is first loaded, from the
 * channel's build type and screen orientation, and then logs the chosen base and web URLs. The
 * fields are public static and mutable, and other code reads them after that first load. Several
 * of the page templates carry a %s placeholder for the caller to fill in.
 */
package com.talvemex.fqgamesdk.config;

import com.talvemex.fqgamesdk.utils.ChannelConfig;
import com.talvemex.fqgamesdk.utils.LogUtils;

public class EnvironmentUrls {
    //屏幕方向
    public static String orientation = ChannelConfig.getInstance().getScreenOrientation();
    public static String buildType = ChannelConfig.getInstance().getBuildType();
    public static String baseUrl;
    public static String webUrl;
    public static String emailPwdUrl;

    static {
        // A build type that matches no case leaves every URL null, and the log lines then print
        // "null". A null buildType would make this switch throw while the class is initialising.
        switch (buildType) {
            case "RELEASE": //正式环境
                baseUrl = "https://sdk.release.example/";
                // orientation must be non-null here, because equals is called on it. Any value
                // other than "LANDSCAPE" selects the portrait page.
                webUrl = orientation.equals("LANDSCAPE") ? baseUrl + "float/landscape/%s/userinfo4.html" : baseUrl + "float/portrait/%s/userinfo.html";
                // emailPwdUrl is only assigned in the RELEASE case, so in every other build it
                // stays null.
                emailPwdUrl = baseUrl + "float/landscape/%s/emailPwd.html";
                break;
            case "DEBUG_LOCAL": //本地环境
                baseUrl = "https://fapp.gamesdk.example/";
                webUrl = orientation.equals("LANDSCAPE") ? "http://192.168.0.105:8085/hy/landscape/%s/userinfo.html" : "https://app.gamesdk.example/hy/portrait/%s/userinfo.html";
                break;
            case "DEBUG_FU": //开发环境
                baseUrl = "https://devtest.tunnel.example/";
                webUrl = orientation.equals("LANDSCAPE") ? "https://app.gamesdk.example/float/redpack/landscapeFu/redpack_userinfo.html" : "https://app.gamesdk.example/float/redpack/portraitFu/redpack_userinfo.html";
                //本地调试用
                webUrl = orientation.equals("LANDSCAPE") ? "http://192.168.0.105:8085/hy/landscape/%s/redpack_userinfo.html" : "https://app.gamesdk.example/hy/portrait/%s/userinfo.html";
                break;
            case "DEBUG_TEST": //测试环境
                baseUrl = "https://ta.gamesdk.example/";
                webUrl = orientation.equals("LANDSCAPE") ? "https://app.gamesdk.example/float/redpack/landscapeTest/redpack_userinfo.html" : "https://app.gamesdk.example/float/redpack/portraitTest/redpack_userinfo.html";
                break;
        }

        LogUtils.info("FQSDK_LOG", "BASE_URL:" + baseUrl);
        LogUtils.info("FQSDK_LOG", "WEB_URL:" + webUrl);
    }

}
