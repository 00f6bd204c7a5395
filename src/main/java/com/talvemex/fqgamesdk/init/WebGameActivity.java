/*
 * Plays the H5 game in a WebView with JavaScript and DOM storage turned on. The URL comes from
 * SdkConfig, or else from the preference saved during init. Links keep loading inside the same
 * WebView. The back key steps through the page history and, when none is left, asks the SDK to
 * exit.
 */
package com.talvemex.fqgamesdk.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.result.OnExitListener;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.SoftInputResizer;

public class WebGameActivity extends BaseActivity {

    private WebView gameWebView;
    private String targetUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_web_game", "layout"));
        initWebView();
        loadGameUrl();
        SoftInputResizer.attach(this);
    }

    private void initWebView() {
        gameWebView = findViewById(AppUtils.getResourceId("web_game_view", "id"));
        gameWebView.getSettings().setJavaScriptEnabled(true);
        gameWebView.setScrollContainer(true);
        gameWebView.setVerticalScrollBarEnabled(true);
        gameWebView.setHorizontalScrollBarEnabled(true);
        gameWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        gameWebView.getSettings().setDomStorageEnabled(true);
        gameWebView.requestFocus(View.FOCUS_DOWN);

        // The SdkConfig URL is used when the server status is "1" and the URL is not null.
        // Otherwise the "sH5GameUrl" preference is read, and any stored value shorter than 10
        // characters, including the empty default, is replaced by the built-in address.
        if (SdkConfig.serverStatus.equals("1") && SdkConfig.h5GameUrl != null) {
            targetUrl = SdkConfig.h5GameUrl;
        } else {
            SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
            targetUrl = preferences.getString("sH5GameUrl", "");
            if (targetUrl.length() < 10) {
                targetUrl = "http://h5game.example/";
            }
        }

        gameWebView.setWebViewClient(new WebViewClient() {

            // Each link is loaded in this same WebView, and returning true keeps the system from
            // handing the URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                gameWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops loading any page whose certificate check fails.
                handler.cancel();
            }
        });
    }

    private void loadGameUrl() {
        gameWebView.loadUrl(targetUrl);
    }

    @Override
    protected void onDestroy() {
        // The page stops with the screen that shows it.
        gameWebView.destroy();
        super.onDestroy();
    }

    /**
     * Returns true only when the WebView went back a page. When no history is left, FqGame.exit is
     * called, and its listener finishes FacebookSdkHelper.currentActivity; this method still
     * returns false on that path and for every other key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击了回退键
            if (gameWebView.canGoBack()) {//判断webView是否可以回退
                gameWebView.goBack();//webView回退
                return true;
            } else {
                FqGame.exit(this, new OnExitListener() {
                    @Override
                    public void onExit() {
                        FacebookSdkHelper.currentActivity.finish();
                    }
                });
            }
        }
        return false;
    }
}
