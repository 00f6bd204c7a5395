/*
 * Runs one Google Play in-app purchase. pay shows a loading dialog, checks the PaymentInfo and
 * connects a BillingClient. It then asks the SDK server to create an order, and either opens a web
 * address the server returns or launches the Play billing flow for the server's product. Play's
 * result arrives at onPurchasesUpdated: each purchase is consumed, its product is queried again to
 * report revenue to the analytics helpers, and its token is posted to the server, whose reply
 * decides the game's payCallback. The activity, dialog, client and payment info live on one shared
 * instance, so only one payment should run at a time.
 */
package com.talvemex.fqgamesdk.googleutils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.req.ReqGoogleConsumeBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultGooglePayCreatBody;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.AppsFlyerHelper;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.GaldeliaHelper;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.ErrorTipsDialog;
import com.talvemex.fqgamesdk.view.LoadingDialog;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as the client's purchase listener in initialize, so this one instance receives every
 * Play purchase result.
 */
public class GooglePayUtils implements PurchasesUpdatedListener {
    private static final String TAG = "FQSDK_LOG";
    private static GooglePayUtils instance;
    public static int ACTIVITY_RESULT_PAUCHASE = 10001;

    /**
     * Creates the instance lazily without locking, and every caller then shares its fields.
     */
    public static GooglePayUtils getInstance() {
        if (instance == null) {
            instance = new GooglePayUtils();
        }
        return instance;
    }

    private Activity activity;
    /**
     * Static, yet assigned through this in pay, so the latest call's info is seen by every later
     * step, including the analytics report after consumption.
     */
    private static PaymentInfo paymentInfo;
    private BillingClient billingClient;
    private static boolean isSetupSucess = false;
    private static boolean isPaymentInfoComplete = true;
    private LoadingDialog loadingDialog;
    private ErrorTipsDialog errorTipsDialog;



    /**
     * The dialog is created before validation because every failure path, including an incomplete
     * payment info, dismisses it in payFail. paymentInfo must be non-null, since the check
     * dereferences it.
     */
    public void pay(Activity activity, PaymentInfo paymentInfo) {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        // activity must be stored before the check, because payFail and the error dialog use it.
        this.paymentInfo = paymentInfo;
        this.activity = activity;

        if (isPaymentInfoComplete()) {
            initialize();
        }
    }



    /**
     * Set when the server sends the player to a web page. onResume uses it to close the flow when
     * the player comes back.
     */
    private boolean isJumpToWeb = false;//是否已跳转到网页支付

    /**
     * Builds a fresh client for each payment, with this object as the listener. Pending purchases
     * are enabled on the builder before build.
     */
    public void initialize() {
        //1. 初始化连接对象
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        //2. 启动连接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.error(TAG, "Google Pay init: " + billingResult.getResponseCode());
                // Only an OK setup goes on to create the server order. Any other code ends the
                // flow through payFail.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    googlePayInit();
                }else {
                    payFail(AppUtils.getString(AppUtils.getResourceId("pay_fail", "string")),"initialize ResponseCode = "+billingResult.getResponseCode()+"  "+billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect, even after setup has finished, is treated as a failed payment and
                // tears down the client.
                payFail(AppUtils.getString(AppUtils.getResourceId("pay_fail", "string")),"Billing Service Disconnected");
            }
        });
    }

    //实现onPurchasesUpdated方法，处理支付回调的逻辑
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        LogUtils.error(TAG + " GP", "onPurchasesUpdated "  + billingResult.getResponseCode());
        // Code 0 is OK. The list is marked nullable but is iterated directly, and each purchase is
        // consumed before the server is told about it.
        if (billingResult.getResponseCode() == 0) {
            for (Purchase purchase : list) {
                //消耗后提交服务器
                consumePurchase(purchase);
            }
        }else if (billingResult.getResponseCode() == 7) {
            queryHistory(); //补单
        }else{
            payFail(AppUtils.getString(AppUtils.getResourceId("pay_request_fail", "string")),"");
        }
    }

    //判断支付信息是否完整
    private boolean isPaymentInfoComplete() {
        // Bill number, amount and uid must all be non-empty. For example, an empty cpBillNo shows
        // a toast, reports onFail, and pay then never connects.
        if (!TextUtils.isEmpty(paymentInfo.getCpBillNo())
                && !TextUtils.isEmpty(paymentInfo.getOrderAmount())
                && !TextUtils.isEmpty(paymentInfo.getUid())
        ) {
            return true;
        } else {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("fill_in_completely", "string")));
            payFail(AppUtils.getString(AppUtils.getResourceId("fill_in_completely", "string")),"");
            return false;
        }
    }

    //构建并发送谷歌支付请求
    private void googlePayInit() {
        //3. 向服务器创建订单
        RetrofitUtils.getInstance().googleCreatePay(ApiRequests.getInstance().buildGooglePayRequest(paymentInfo), new Observer<ResultContent<ResultGooglePayCreatBody>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResultContent<ResultGooglePayCreatBody> resultGooglePayCreatBody) {
                LogUtils.error(TAG + " GP测试", "resultGooglePayCreatBody: " + resultGooglePayCreatBody.toString());

                // A non-empty address means the server routes this payment to a web page. The
                // loading dialog stays up until onResume.
                String address = resultGooglePayCreatBody.getBody().getAddress();
                if (address != null && !address.isEmpty()) {
                    //跳转到网址
                    isJumpToWeb = true;
                    AppUtils.openUrl(activity, address);
                } else{
                    isJumpToWeb = false;
                    // "00000" is the server's success code here, as it is in sendToServer.
                    if ("00000".equals(resultGooglePayCreatBody.getHead().getResponseCode())) {
                        JsonObject product = resultGooglePayCreatBody.getBody().getProduct();
                        String orderId = resultGooglePayCreatBody.getBody().getOrderId();
                        // Converting a JsonElement with String.valueOf keeps the JSON quotes, so
                        // "\"gem_100\"" becomes gem_100 after the replace.
                        String productId = String.valueOf(product.get("productId")).replace("\"", "");

                        LogUtils.error(TAG + " GP测试", "开始支付 orderId: " + orderId);
                        // isPay is true and there is no purchase yet, so the details query
                        // launches the billing flow instead of reporting.
                        queryProductDetails(productId, orderId, null, true);

                    } else { //失败时执行cp回调，提示购买失败
                        payFail(AppUtils.getString(AppUtils.getResourceId("pay_fail", "string")), "googlePayInit ResponseCode = " + resultGooglePayCreatBody.getHead().getResponseCode() + "  " + resultGooglePayCreatBody.getHead().getResponseMsg());

                    }
                }


            }

            @Override
            public void onError(@NonNull Throwable e) {
                LogUtils.error(TAG + " GP测试", "throwable: " + e.getMessage());
                payFail(AppUtils.getString(AppUtils.getResourceId("pay_fail", "string")),e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        });
    }

    //4. 启动购买流程
    private void googlePay(ProductDetails productDetails, String orderId) {
        LogUtils.error(TAG + " GP支付", "googlePay: " + productDetails.getProductId());
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(productDetails)
                .build());
        // Play stores the account id and the server order id on the resulting Purchase.
        // sendToServer reads them back to tie the token to this order.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(SdkConfig.accountId)
                .setObfuscatedProfileId(orderId)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();

        String productId = productDetails.getProductId();
        String productName = productDetails.getTitle();
        String type = productDetails.getProductType();
        // The currency and price come from the one-time offer, which applies because the product
        // was queried as INAPP.
        String currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        String description = productDetails.getDescription();
        String title = productDetails.getTitle();
        int count = 1;
        boolean success = responseCode == BillingClient.BillingResponseCode.OK;
        // The value passed as the error message is the current local time in this pattern, not an
        // error text.
        String errorMessage = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
        // Converts micros to units through a float, for example 1990000 micros gives "1.99", which
        // is then parsed back as a double.
        String priceString = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);

        // 发起结账
        try {
            double amount = Double.parseDouble(priceString);
            FacebookSdkHelper.logInitiatedCheckout(productId, productName, type, currency, description, title, count, success, errorMessage, amount);
        }catch (Exception e) {
            LogUtils.errorWithoutTag("发起结账事件报错");
        }
    }

    //查询商品
    private void queryProductDetails(String productId, String orderId, Purchase purchase, boolean isPay) {
        //配置商品对象
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    LogUtils.info(TAG, "queryProductDetailsAsync billingResult:" + billingResult.getResponseCode() +"  "+billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        // Only one product id is requested, so normally one set of details comes
                        // back and is handled.
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            ProductDetails productDetails = productDetailsList.get(i);
                            if (isPay) {
                                googlePay(productDetails, orderId);
                            }else {
                                sendConsumePurchase(productDetails, purchase);
                            }
                        }
                    }else {
                        payFail(AppUtils.getString(AppUtils.getResourceId("pay_request_fail", "string")),"googlePay ResponseCode = "+billingResult.getResponseCode()+"  "+billingResult.getDebugMessage());
                    }
                });
    }
    /**
     * The first argument is the message given to the game's onFail. A non-empty second argument is
     * shown in an error dialog. loadingDialog must already exist, so pay has to have run. The
     * connection is ended so the next payment builds a new client.
     */
    public void payFail(String adjustToken, String toastMessage) {
        if (FacebookSdkHelper.payCallback != null){
            FacebookSdkHelper.payCallback.onFail(adjustToken);
        }
        loadingDialog.dismiss();
        if (toastMessage != null && !toastMessage.isEmpty()){
            // Posted to the UI thread because this is reached from billing and network callbacks.
            activity.runOnUiThread(()-> showErrorTips(toastMessage));
        }
        if(billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private void showErrorTips(String s) {
        errorTipsDialog = new ErrorTipsDialog(activity, s);
        errorTipsDialog.show();
    }

    //5. 结束购买流程，消耗商品
    public void consumePurchase(Purchase purchase) {
        LogUtils.error(TAG, " Pay consumePurchase 开始消费: " + purchase.getOrderId());
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            LogUtils.error(TAG, "Pay consumeAsync: " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                String productId = purchase.getProducts().get(0);
                queryProductDetails(productId, "", purchase, false);

            } else {
                payFail(AppUtils.getString(AppUtils.getResourceId("pay_fail", "string")),"consumePurchase ResponseCode = "+billingResult.getResponseCode()+"  "+billingResult.getDebugMessage());
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    //消耗购买
    private void sendConsumePurchase(ProductDetails productDetails, Purchase purchase) {
        try {
            LogUtils.info(TAG, "上报消耗成功 " + productDetails.getTitle());
            String currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            String priceString = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);
            double revenue = Double.parseDouble(priceString);
            AdjustUtils.onRecharge(revenue, currency);
            AppsFlyerHelper.logPurchaseEvent(paymentInfo, priceString, currency);
            GaldeliaHelper.onRecharge(purchase, revenue, currency);
            sendToServer(purchase);
        }catch (Exception e) {
            LogUtils.errorWithoutTag("购物事件报错");
        }
        // The connection can end here because the server request that has just started does not
        // use the billing client.
        if(billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }


    //提交服务器
    private void sendToServer(Purchase purchase) {
        // Sends the product id, purchase token, package name, the order id stored as the profile
        // id in googlePay, and the account id.
        RetrofitUtils.getInstance().googleConsume(ApiRequests.getInstance().buildGoogleConsumeRequest( purchase.getProducts().get(0),purchase.getPurchaseToken(),purchase.getPackageName(), purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getAccountIdentifiers().getObfuscatedAccountId()), new Observer<ResultContent<ReqGoogleConsumeBody>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResultContent<ReqGoogleConsumeBody> reqGoogleConsumeBodyResultContent) {
                // Only "00000" reports success to the game and dismisses the dialog. Any other
                // code goes through payFail.
                if (reqGoogleConsumeBodyResultContent.getHead().getResponseCode().equals("00000")) {
                    LogUtils.error(TAG, "sendToServer Success");
                    if (FacebookSdkHelper.payCallback != null){
                        FacebookSdkHelper.payCallback.onSuccess(AppUtils.getString(AppUtils.getResourceId("pay_success", "string")));
                    }
                    loadingDialog.dismiss();
                }else { //失败时执行cp回调，提示购买失败
                    payFail(AppUtils.getString(AppUtils.getResourceId("pay_fail", "string")),"sendToServer ResponseCode = "+reqGoogleConsumeBodyResultContent.getHead().getResponseCode()+"  "+reqGoogleConsumeBodyResultContent.getHead().getResponseMsg());
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                payFail(AppUtils.getString(AppUtils.getResourceId("pay_fail", "string")),e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //补单
    private void queryHistory() {
        LogUtils.error(TAG, " Pay 补单消耗 ");
        // 6. 查询历史信息
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, list) -> {
                    for (Purchase purchase : list) {
                        LogUtils.error(TAG, " Pay queryHistory 补单:" + purchase.getOrderId());
                        // 这是补单消耗
                        consumePurchase(purchase);
                    }
                }
        );
    }

    /**
     * Meant to be called from the host's resume. After a web-page jump it dismisses the dialog and
     * ends the connection without calling the game's success or failure callback.
     */
    public void onResume(Activity activity) {
        if (isJumpToWeb) {
            isJumpToWeb = false;
            loadingDialog.dismiss();
            if(billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

}
