/*
 * Drives the two server steps of a PayPal payment. requestPayPalInit creates the order and, on
 * success, hands the Braintree data to the view; requestPayPalPay submits the nonce and ends the
 * flow through onPaySuccess or onPayFail. Each step subscribes an anonymous observer that logs the
 * response as JSON and compares the head's response code with ResponseCodeConstant.SUCCESS.
 * Transport errors become the generic message "other pay failed".
 */
package com.talvemex.fqgamesdk.paypal;

import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultPayPalInit;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class PayPalPresenterImpl implements PayPalContract.PayPalPresenter {

    private PayPalContract.PayPalView view;
    private PayPalContract.PayPalModel model;

    public PayPalPresenterImpl(PayPalContract.PayPalView view, PayPalContract.PayPalModel model) {
        this.view = view;
        this.model = model;
        // Registering here means the view holds this presenter as soon as the constructor returns,
        // before any request is made.
        this.view.setPresenter(this);
    }

    /**
     * Has no work to start; requests begin only when the view calls requestPayPalInit.
     */
    @Override
    public void run() {

    }

    @Override
    public void requestPayPalInit(PaymentInfo paymentInfo) {
        model.requestPayPalOrder(paymentInfo, new Observer< ResultContent<ResultPayPalInit>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultPayPalInit> content) {
                LogUtils.info("PayPalPresenter", "payPalInit onNext: " + new Gson().toJson(content));
                // Only an exact "00000" code counts as success; any other code, for example
                // "30010", forwards the server's own message to onPayFail.
                if (ResponseCodeConstant.SUCCESS.equals(content.getHead().getResponseCode())) {
                    view.showPayPalInit(content.getBody());
                } else {
                    view.onPayFail(content.getHead().getResponseMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.onPayFail("other pay failed");
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void requestPayPalPay(String nonce, String orderId) {
        // The uid is read from the view at call time; the presenter keeps no copy of it.
        model.requestPayPalPay(nonce, orderId, view.getUid(), new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> content) {
                LogUtils.info("PayPalPresenter", "payPalPay onNext: " + new Gson().toJson(content));
                if (ResponseCodeConstant.SUCCESS.equals(content.getHead().getResponseCode())) {
                    view.onPaySuccess();
                } else {
                    view.onPayFail(content.getHead().getResponseMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.onPayFail("other pay failed");
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
