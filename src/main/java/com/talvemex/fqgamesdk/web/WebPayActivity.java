/*
 * Runs a web payment page for a game order and reports the outcome through
 * FacebookSdkHelper.payCallback. onCreate reads the PaymentInfo and the base address from the
 * intent, and reports failure when the bill number, amount or uid is empty. It then appends the
 * order and device parameters to the address and loads it in a JavaScript-enabled WebView. Page
 * navigations mark the payment as completed or the page as closed. Closing, from the page or
 * through the close dialog, reports success or cancellation; for one package it first polls the
 * server every five seconds until the order shows as paid.
 */
package com.talvemex.fqgamesdk.web;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.result.ResultCheckPayResultBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.SoftInputResizer;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.LoadingDialog;
import com.talvemex.fqgamesdk.view.PayOutTipsDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WebPayActivity extends BaseActivity {

    private String payUrl;
    private LoadingDialog loadingDialog;
    private PaymentInfo paymentInfo;

    private WebView webView;
    private Button closeButton;

    /**
     * Set from the package name; it decides whether a completed payment is confirmed with the
     * server before success is reported.
     */
    private boolean isSpecialPackage = false;

    private boolean payCompleted = false;//set once the web page reached the pay success page

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("fragment_web_pay", "layout"));
        closeButton = findViewById(AppUtils.getViewId("close_btn"));
        webView = findViewById(AppUtils.getViewId("pay_wv"));
        paymentInfo = getIntent().getParcelableExtra("paymentInfo");
        payUrl = getIntent().getStringExtra("paymentAddress");
        //check info
        checkRequiredFields();
        closeButton.setOnClickListener(view -> onCloseClick());
        //init webview
        buildPayUrl();
        initWebView();

        isSpecialPackage = getPackageName().equals("com.funqueue.android.wyqdb");
        SoftInputResizer.attach(this);
    }

    /**
     * Assumes the address has no query yet, since "?" is appended. The game's values are encoded,
     * for example a role name "A B&C" becomes "A%20B%26C". adId, accountId and the device tag are
     * appended as they are; imei takes deviceId, or androidId when deviceId is empty.
     */
    private void buildPayUrl(){
        String _tag;
        _tag = SdkConfig.deviceId.isEmpty() ? SdkConfig.androidId : SdkConfig.deviceId;
        // The game's values are encoded, so spaces, '&' or other scripts stay inside their parameter.
        String url = payUrl + "?adId=" + SdkConfig.adId + "&uid=" + SdkConfig.accountId +
                "&roleId=" + Uri.encode(paymentInfo.getRoleId()) + "&roleName=" + Uri.encode(paymentInfo.getRoleName())
                + "&serverId=" + Uri.encode(paymentInfo.getServerId()) + "&cpBillNo=" + Uri.encode(paymentInfo.getCpBillNo())
                + "&orderAmount=" + Uri.encode(paymentInfo.getOrderAmount()) + "&subject=" + Uri.encode(paymentInfo.getSubject())
                + "&imei="+_tag;
        payUrl =url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        //设置可以运行 JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //启用 localStorage 和 sessionStorage
        webView.getSettings().setDomStorageEnabled(true);
        //用于设置web页面的焦点
        webView.requestFocus(View.FOCUS_DOWN);
        //支付URL
        webView.loadUrl(payUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A substring match, so the path counts anywhere in the URL; once the flag is set
                // it never goes back to false.
                if(url.contains("p/ok.html")) { payCompleted = true; }
                String returnGame = AppUtils.getString(AppUtils.getResourceId(
                        "return_game", "string"));
                // The return_game string is matched both as-is and lowercased, so the page link
                // may use either form; returning true stops the WebView from loading that link.
                if (url.contains(returnGame) || url.contains(returnGame.toLowerCase())) {
                    onPayPageClosed();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void checkRequiredFields() {

        // A null or "" value in any of the three fields counts as missing.
        if (TextUtils.isEmpty(paymentInfo.getCpBillNo())
                || TextUtils.isEmpty(paymentInfo.getOrderAmount())
                || TextUtils.isEmpty(paymentInfo.getUid())) {
            showToast(AppUtils.getString(AppUtils.getResourceId("fill_in_completely",
                    "string")));
            onPayFailed(AppUtils.getString(AppUtils.getResourceId("fill_in_completely",
                    "string")));
            finish();
        }
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    public void onPaySuccess() {
        String payResult = AppUtils.getString(AppUtils.getResourceId("pay_success",
                "string"));
        ToastUtils.show(payResult);

        SimpleDateFormat _df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String orderTime =  _df.format(new Date(System.currentTimeMillis()));// 当前系统时间
        // The amount string is parsed as a double, for example "4.99" becomes 4.99; the currency
        // is fixed to USD and the formatted local time is sent as the order time.
        FacebookSdkHelper.logPurchase(paymentInfo.getProductCode(),paymentInfo.getSubject(),"","USD",paymentInfo.getSubject(),"",orderTime,Double.parseDouble(paymentInfo.getOrderAmount()),getPackageName(),paymentInfo.getSubject(),paymentInfo.getProductCode(),"","");

        // The callback is static and may be null; then the result is only shown as a toast. Every
        // outcome ends with finish().
        if (FacebookSdkHelper.payCallback != null) {
            FacebookSdkHelper.payCallback.onSuccess(payResult);
        }
        finish();
    }

    /**
     * pay failed.
     */
    public void onPayFailed(String msg) {
        ToastUtils.show(msg);
        if (FacebookSdkHelper.payCallback != null) {
            FacebookSdkHelper.payCallback.onFail(msg);
        }
        finish();
    }

    public void onCloseClick() {
        // Closing through the button always goes through PayOutTipsDialog, which receives
        // onPayPageClosed as its callback.
        new PayOutTipsDialog(WebPayActivity.this, this::onPayPageClosed)
                .show();
    }

    /**
     * pay page was closed, check pay result.
     */
    private void onPayPageClosed(){
        // Without the completion flag, every close is reported as the failure "user cancel pay".
        if (payCompleted){
            if(isSpecialPackage){
                // The loading dialog stays up across polling rounds; it is dismissed on a request
                // error, a non-success code or a paid status.
                loadingDialog = new LoadingDialog(WebPayActivity.this);
                loadingDialog.show();
                queryPayResult();
            }else {
                onPaySuccess();
            }
        }else {
            onPayFailed("user cancel pay");
        }
    }

    /**
     * Asks the server for the order's pay result (special package only).
     */
    private void queryPayResult() {
        // The raw Observer receives Object, so onNext casts the response; a request error
        // dismisses the dialog and reports the generic payment error.
        RetrofitUtils.getInstance().checkPayResult(ApiRequests
                .getInstance()
                .buildCheckPayResultRequest(paymentInfo.getCpBillNo()), new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object apiResponse) {
                handleCheckResult((ResultContent<ResultCheckPayResultBody>)apiResponse);
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                LogUtils.error("WebActivity", "checkPayResult throwable: " + e.getMessage());
                onPayFailed(AppUtils.getString(AppUtils.getResourceId("pay_error_tips","string")));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void handleCheckResult(ResultContent<ResultCheckPayResultBody> resultContent) {
        LogUtils.error("WebActivity",
                "checkPayResult resultContent: " + resultContent.toString());

        // Any response code other than "00000" ends polling with a failure.
        if (!"00000".equals(resultContent.getHead().getResponseCode())) {
            LogUtils.error("WebActivity",
                    "checkPayResult fail: code = " + resultContent.getHead().getResponseCode());
            LogUtils.error("WebActivity",
                    "checkPayResult fail: msg = " + resultContent.getHead().getResponseMsg());
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            onPayFailed(AppUtils.getString(AppUtils.getResourceId("pay_error_tips","string")));
            return;
        }

        String status = resultContent.getBody().getStatus();//"1": paid, otherwise keep polling
        String amount = resultContent.getBody().getOrderAmount();
        if (status.equals("1")) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Compared as exact strings, so a server amount "10.00" against a game amount "10"
            // counts as a failure.
            if (amount.equals(paymentInfo.getOrderAmount())) {
                LogUtils.info("WebActivity", "pay success");
                onPaySuccess();
            } else {
                LogUtils.error("WebActivity", "pay fail:order amount different");
                onPayFailed(AppUtils.getString(AppUtils.getResourceId("pay_error_tips","string")));
            }
        } else {
            LogUtils.info("WebActivity", "keep checking");
            // Checking stops once this page is gone.
            new Handler().postDelayed(() -> runOnUiThread(() -> {
                if (!isDestroyed()) {
                    queryPayResult();
                }
            }), 5000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and ignored, so the page can only be left through the close
        // button or the return link.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
