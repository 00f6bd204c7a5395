/*
 * Runs one PayPal payment as its own screen: it reads a PaymentInfo from the launching Intent,
 * asks the server through a presenter for an order and a Braintree token, then opens Braintree's
 * PayPal one-time payment flow and passes the resulting nonce back through the presenter. Each
 * outcome handled here (missing fields, a server error, a user cancel, a Braintree error or a
 * confirmed payment) ends in onPaySuccess or onPayFail. Both show a toast, notify
 * FacebookSdkHelper.payCallback when it is set, dismiss the loading dialog and finish the
 * activity. The presenter calls back into this activity only through the PayPalView methods.
 */
package com.talvemex.fqgamesdk.paypal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.result.ResultPayPalInit;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.SoftInputResizer;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.LoadingDialog;

public class PayPalActivity extends BaseActivity implements PayPalContract.PayPalView {

    private PaymentInfo paymentInfo;
    private PayPalContract.PayPalPresenter presenter;
    private LoadingDialog loadingDialog;

    /**
     * The PaymentInfo travels as a Parcelable extra under the key "paymentInfo", which onCreate
     * reads back with the same key.
     */
    public static Intent createIntent(Activity activity, PaymentInfo paymentInfo) {
        Intent intent = new Intent(activity, PayPalActivity.class);
        intent.putExtra("paymentInfo", paymentInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_pay_pal", "layout"));
        paymentInfo = getIntent().getParcelableExtra("paymentInfo");
        // Runs before the dialog or presenter exists, so a failure here reaches onPayFail while
        // loadingDialog is still null; onPayFail checks for that.
        checkRequiredFields();
        // required payment fields were missing and the activity is already closing
        if (isFinishing()) {
            return;
        }

        PayPalContract.PayPalModel model = new PayPalModelImpl();
        // The presenter's constructor calls setPresenter on this view, which stores it in the
        // presenter field that the nonce listener in showPayPalInit later uses; this local
        // variable serves only the next two calls.
        PayPalContract.PayPalPresenter presenter = new PayPalPresenterImpl(this, model);
        presenter.run();

        // Shown before the init request so it covers the network round trip; only onPaySuccess or
        // onPayFail dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        presenter.requestPayPalInit(paymentInfo);

        SoftInputResizer.attach(this);
    }
    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing bill number, amount or uid reports
     * failure to the pay callback and finishes the activity, which onCreate then detects through
     * isFinishing().
     */
    private void checkRequiredFields() {
        if (TextUtils.isEmpty(paymentInfo.getCpBillNo()) ||
                TextUtils.isEmpty(paymentInfo.getOrderAmount()) ||
                TextUtils.isEmpty(paymentInfo.getUid())) {
            showToast(AppUtils.getString(AppUtils.getResourceId("fill_in_completely", "string")));
            onPayFail(AppUtils.getString(AppUtils.getResourceId("fill_in_completely", "string")));
            finish();
        }
    }

    @Override
    public void setPresenter(PayPalContract.PayPalPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called by the presenter once the server accepts the order; the result supplies the Braintree
     * client token and the order id that goes back to the server with the nonce.
     */
    @Override
    public void showPayPalInit(final ResultPayPalInit paypalInit) {

        try {
            // newInstance attaches a BraintreeFragment to this activity and throws
            // InvalidArgumentException when the token cannot be used, which the catch below turns
            // into a payment failure.
            BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(this, paypalInit.getBraintreeToken());
            // The listeners are added before requestOneTimePayment starts the flow, so the
            // fragment has somewhere to deliver its result.
            braintreeFragment.addListener(new PaymentMethodNonceCreatedListener() {
                @Override
                public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                    // Only the description is logged; the nonce itself goes to the server with the
                    // order id from the init response, and the presenter then ends the activity
                    // through onPaySuccess or onPayFail.
                    LogUtils.info("PayPalActivity", "onPaymentMethodNonceCreated: " + paymentMethodNonce.getDescription());
                    LogUtils.info("PayPalActivity", "onPaymentMethodNonceCreated: nonce received");
                    //回调服务器
                    presenter.requestPayPalPay(paymentMethodNonce.getNonce(), paypalInit.getOrderId());
                }
            });
            braintreeFragment.addListener(new BraintreeCancelListener() {
                @Override
                public void onCancel(int requestCode) {
                    LogUtils.info("PayPalActivity", "onCancel: " + requestCode);
                    onPayFail("user cancel pay");
                }
            });
            braintreeFragment.addListener(new BraintreeErrorListener() {
                @Override
                public void onError(Exception error) {
                    error.printStackTrace();
                    LogUtils.info("PayPalActivity", "onError: " + error);
                    onPayFail("other pay failed");
                }
            });
            // The amount string from PaymentInfo is passed unchanged and charged in US dollars
            // with the sale intent.
            PayPal.requestOneTimePayment(braintreeFragment, new PayPalRequest(paymentInfo.getOrderAmount())
                    .currencyCode("USD")
                    .intent("sale"));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            onPayFail("other pay failed");
        }
    }



    /**
     * Returns an empty string instead of null when no PaymentInfo was read, so the presenter
     * always has a uid value to send.
     */
    @Override
    public String getUid() {
        if (paymentInfo != null)
            return paymentInfo.getUid();
        else
            return "";
    }

    public void showToast(String toast) {
        ToastUtils.show(toast);
    }

    /**
     * Unlike onPayFail, it dismisses loadingDialog without a null check, relying on being reached
     * only after onCreate has created the dialog.
     */
    @Override
    public void onPaySuccess() {
        String successTxt = AppUtils.getString(AppUtils.getResourceId("pay_success", "string"));
        showToast(successTxt);
        if (FacebookSdkHelper.payCallback!=null) {
            FacebookSdkHelper.payCallback.onSuccess(successTxt);
        }
        loadingDialog.dismiss();
        finish();
    }

    @Override
    public void onPayFail(String errorMessage) {
        showToast(errorMessage);
        if (FacebookSdkHelper.payCallback!=null) {
            FacebookSdkHelper.payCallback.onFail(errorMessage);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        finish();
    }

    /**
     * Returns true for the back key, consuming it so Back cannot leave the screen during a
     * payment; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
