/*
 * Shows the floating-ball web page in a WebView and turns certain link URLs into native actions.
 * onCreate loads the layout, configures the WebView and loads the page. The page address carries
 * the current account id and user name as a URL-encoded JSON query parameter.
 * shouldOverrideUrlLoading matches each requested URL against string resources and fixed schemes,
 * and then closes the activity, switches account, dials, or starts another app; any other URL goes
 * to the WebView. The close button closes the activity, and the back key walks web history first.
 */
package com.talvemex.fqgamesdk.ball;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.config.EnvironmentUrls;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.SoftInputResizer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FloatBallActivity extends BaseActivity {

    private WebView webView;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_float_ball","layout"));
        initWebView();
        loadJsonData();

        SoftInputResizer.attach(this);
        /**
         * 添加关闭按钮
         */
        closeButton = findViewById(AppUtils.getResourceId("close_ball_btn","id"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //加载webView
    private void loadJsonData() {
        //添加浮球 web连接
		String url =String.format(EnvironmentUrls.webUrl, getString(AppUtils.getStringId("local_str"))) + "?jsonData=" + urlEncode(ApiRequests.getInstance().buildFloatBallRequest(SdkConfig.accountId, SdkConfig.userName));
        // The address is webUrl with the local_str resource filled in by String.format, followed
        // by the encoded request as jsonData. It is rebuilt each time the page asks to return to
        // the game, so the account values are read again.
        webView.loadUrl(url);
    }

    /**
     * 初始化 WebView
     */
    private void initWebView() {
        webView = findViewById(AppUtils.getResourceId("float_ball_wv","id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //支持localStorage存储
        webView.getSettings().setDomStorageEnabled(true);
        //支持移动焦点
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(new WebViewClient() {

            // The checks run in this order and the first match wins. A handled URL returns true,
            // so the WebView does not load it itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The activity is finished before the account switch starts.
                if(url.equals(AppUtils.getString(AppUtils.getResourceId("switch_account_url","string")))){
                    finish();
                    FqGame.switchAccount();
                    return true;
                }
                // Everything after the prefix is passed on as the number, so the prefix followed
                // by 12345 dials 12345.
                if (url.startsWith(AppUtils.getString(AppUtils.getResourceId("call_phone_url", "string")))) {
                    AppUtils.dialPhone(url.substring(AppUtils.getString(AppUtils.getResourceId("call_phone_url", "string")).length()));
                    return true;
                }

                //下载链接不做处理
                if (url.startsWith(AppUtils.getString(AppUtils.getResourceId("download","string")))) {
                    return true;
                }

                //如果调用返回页面，关闭当前页面
                if(url.equals(AppUtils.getString(AppUtils.getResourceId("app_back","string"))) || url.equals(AppUtils.getString(AppUtils.getResourceId("app_close","string")))){
                    finish();
                    return true;
                }

                // 支付宝和微信支付
                if(url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")){
                	try{
                		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                	}catch(ActivityNotFoundException e){
                		Toast.makeText(FloatBallActivity.this, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                	}
                    return true;
                }
                // QQ
                if(url.startsWith("mqqwpa:")){
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch(ActivityNotFoundException e){
                        Toast.makeText(FloatBallActivity.this, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                //返回游戏页面时重新加载
                if(AppUtils.getString(AppUtils.getResourceId("return_game","string")).endsWith(url)){
                    loadJsonData();
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            /**
             * 证书错误时取消加载
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The WebView displays nothing for a load whose certificate fails, whatever the
                // kind of error.
                handler.cancel();
            }
        });
    }

    // 对参数进行URL编码
    private String urlEncode(String params) {
        // If encoding fails, the empty string is returned, so the page receives an empty jsonData
        // value.
        String text = "";
        try {
            text = URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through web history, except on the page whose URL contains
        // float_ball_web_view_bottom. There, with no page loaded yet, or with no history left, the
        // default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.getUrl() != null && !webView.getUrl().contains(AppUtils.getString(AppUtils.getResourceId("float_ball_web_view_bottom","string")))) {
            if(webView.canGoBack()){
                webView.goBack();             //后退
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
