/*
 * Activity that shows the user privacy agreement page in a WebView; the first login screen opens
 * it from its privacy text. The page is loaded once in onCreate, a close button finishes the
 * activity, and Back steps through the page history before leaving.
 */
package com.talvemex.fqgamesdk.login.first;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.talvemex.fqgamesdk.utils.AppUtils;

public class UserPrivacy extends FragmentActivity {

    private WebView webView;
    private Button closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_user_privacy", "layout"));

        // setContentView must come first, because initWebView and the close button both look up
        // their views in that layout.
        initWebView();

        closeBtn = findViewById(AppUtils.getResourceId("user_close_ball_btn","id"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
    }

    private void initWebView() {
        webView = findViewById(AppUtils.getResourceId("user_privacy_webview","id"));
        // These settings allow scripts, windows opened by script and DOM storage for the loaded
        // page.
        webView.getSettings().setJavaScriptEnabled(true); // 启用JavaScript支持
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);

        // 设置WebViewClient以处理SSL错误
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load, so the page is not shown over a connection with
                // a certificate problem.
                handler.cancel(); // 取消加载;
            }
        });

        // The page address is fixed in code, not read from resources.
        webView.loadUrl("https://app.example/userPrivacyProtocol.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history, except when the current URL contains the
        // float_ball_web_view_bottom string, no page is loaded yet or there is no history; then Back
        // closes the activity as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.getUrl() != null && !webView.getUrl().contains(AppUtils.getString(AppUtils.getResourceId("float_ball_web_view_bottom", "string"))) && webView.canGoBack()) {

            webView.goBack();
            return true;
        } else {
            // Every other key, and Back when the walk-back conditions fail, gets the activity's
            // default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
