/*
 * Turns each model call into a request body built by ApiRequests and hands it, with the caller's
 * observer, to the matching RetrofitUtils call. Results therefore arrive asynchronously on that
 * observer rather than as return values.
 */
package com.talvemex.fqgamesdk.paypal;

import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultPayPalInit;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

import org.json.JSONObject;

public class PayPalModelImpl implements PayPalContract.PayPalModel {
    @Override
    public void requestPayPalPay(String nonce, String orderId, String uid,
                                 Observer<ResultContent<JSONObject>> observer) {
        // uid comes from the view through the presenter and is an empty string when the activity
        // has no PaymentInfo.
        RetrofitUtils.getInstance().payPalPay(ApiRequests.getInstance().buildPayPalPayRequest(nonce, orderId, uid), observer);
    }

    @Override
    public void requestPayPalOrder(PaymentInfo paymentInfo,
                                   Observer<ResultContent<ResultPayPalInit>> observer) {
        RetrofitUtils.getInstance().payPalOrder(ApiRequests.getInstance().buildPayPalOrderRequest(paymentInfo), observer);
    }

}
