/*
 * Declares the three roles of the PayPal payment screen. The view starts the presenter, the
 * presenter asks the model for network calls and reports back through the view, and the model
 * delivers server responses to RxJava observers instead of returning them.
 */
package com.talvemex.fqgamesdk.paypal;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultPayPalInit;

import io.reactivex.Observer;

import org.json.JSONObject;

public interface PayPalContract {

    interface PayPalModel {
        void requestPayPalPay(String nonce ,
                              String orderId, String uid,
                              Observer<ResultContent<JSONObject>> observer);

        void requestPayPalOrder(PaymentInfo paymentInfo,
                                Observer<ResultContent<ResultPayPalInit>> observer);
    }

    /**
     * setPresenter, inherited from ResultCallback, is how a presenter registers itself with its
     * view.
     */
    interface PayPalView extends ResultCallback<PayPalPresenter> {
        String getUid();
        void onPaySuccess();
        void onPayFail(String errorMessage);
        void showPayPalInit(ResultPayPalInit paypalInit);
    }

    /**
     * run comes from ActionCallback; the two request methods are called in order, init first, then
     * pay with the nonce.
     */
    interface PayPalPresenter extends ActionCallback {
        void requestPayPalInit(PaymentInfo paymentInfo);
        void requestPayPalPay(String nonce, String orderId);
    }
}
