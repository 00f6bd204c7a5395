/*
 * Checks a typed phone number, then sends the user to the login-again screen if the server knows
 * the number or to the register screen if it does not. The constructor registers the presenter
 * with the view. onNextClicked first validates the number on the device, then asks the service and
 * reacts inside its Observer.
 */
package com.talvemex.fqgamesdk.login.phone;

import android.text.TextUtils;

import com.talvemex.fqgamesdk.bean.result.ResultCheckUserPhoneBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PhoneLoginPresenter implements PhoneLoginContract.Presenter {

    private PhoneLoginContract.View2 view;
    private PhoneLoginContract.PhoneCheckService service;


    /**
     * Calls view.setPresenter(this) after both fields are set, so the view gets this object before
     * the constructor returns.
     */
    public PhoneLoginPresenter(PhoneLoginContract.View2 view, PhoneLoginContract.PhoneCheckService service) {
        this.service = service;
        this.view = view;
        this.view.setPresenter(this);
    }


    /**
     * Empty: starting the presenter does nothing.
     */
    @Override
    public void run() {

    }

    @Override
    public void onNextClicked() {
        final String phone = view.getPhoneNumber();
        // Empty input is rejected before the format check, so the user sees the empty-number
        // message rather than the invalid-number one.
        if (TextUtils.isEmpty(phone)) {
            view.showToast(AppUtils.getString(AppUtils.getResourceId("phone_number_can_not_be_empty", "string")));
            return;
        }

        if (!AppUtils.isValidPhone(phone)) {

            view.showToast(AppUtils.getString(AppUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
            return;
        }

        service.checkUserPhone(phone, new Observer<ResultContent<ResultCheckUserPhoneBody>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultCheckUserPhoneBody> responseResultContent) {
                // Any response code other than success and the parameter error shows nothing and
                // leaves the screen as it is.
                switch (responseResultContent.getHead().getResponseCode()) {
                    case ResponseCodeConstant.SUCCESS:
                        String hasRegisteredStr  = AppUtils.getString(AppUtils.getResourceId("value_true", "string"));
                        // The status is compared with the localized value_true string resource, so
                        // the resource and the server's value must agree. Any other status, null
                        // included, leads to the register screen.
                        if (hasRegisteredStr.equals(responseResultContent.getBody().getStatus())) {
                            view.showLoginAgainScreen(phone);
                        } else {
                            view.showRegisterScreen(phone);
                        }
                        break;
                    case ResponseCodeConstant.CheckUserPhone.REQUEST_PARAMS_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("request_params_error","string")));
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onError(Throwable e) {
                // A network or parsing failure shows the check-network login message.
                view.showToast(AppUtils.getString(AppUtils.getResourceId("login_fail_please_check_network", "string")));
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
