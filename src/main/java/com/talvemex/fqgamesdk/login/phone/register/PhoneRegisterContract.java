/*
 * Defines the three roles of a phone verification-code login screen. The presenter is driven by
 * the view. The view shows progress, a countdown and toasts, and hands over the typed code. The
 * model sends requests and stores the session. Model calls report back through RxJava Observers
 * supplied by the caller rather than through return values.
 */
package com.talvemex.fqgamesdk.login.phone.register;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;

import io.reactivex.Observer;

import org.json.JSONObject;

public interface PhoneRegisterContract {

    interface PhoneRegisterPresenter extends ActionCallback{
        void requestVerificationCode(String phoneNumber);

        void login(String phoneNumber);

        /**
         * The login button calls this with no arguments, while login(phoneNumber) is the call the
         * view's delayed task makes once the loading dialog is up.
         */
        void submitLogin();

    }

    /**
     * Presenters attach to it through setPresenter.
     */
    interface PhoneRegisterView extends ResultCallback<PhoneRegisterPresenter> {

        void showLoading();

        void hideLoading();

        String getVerificationCode();

        void closePage();

        void showToast(String msg);

        void startCountDown();
    }

    interface PhoneRegisterModel{
        void sendVerificationCode(String phoneNumber,Observer<ResultContent<JSONObject>> subscriber);

        void loginByCode(String phoneNumber,String verifyCode,Observer<ResultContent<ResultLoginBody>> subscriber);

        void saveLoginInfo(@NonNull String uid,
                               @NonNull String account,
                               @NonNull String pwd,
                               @NonNull String token,
                               @NonNull String loginType,
                               @NonNull String phone,
                               @NonNull boolean isWhiteList);
    }

}
