/*
 * Declares the three parts of the phone re-login screen. The model sends verification-code and
 * login requests and stores the account. The view switches between password and code modes and
 * shows progress, and the presenter receives the view's user actions. Network results reach the
 * caller only through the RxJava Observer passed to each model method, never through a return
 * value.
 */
package com.talvemex.fqgamesdk.login.phone.again;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;

import io.reactivex.Observer;

import org.json.JSONObject;

public interface PhoneLoginAgainContract {
    interface LoginModel {
        void requestVerificationCode(String phoneNum, Observer<ResultContent<JSONObject>> observer);
        void login(String phoneNum, String pwd, String loginType, Observer<ResultContent<ResultLoginBody>> observer);
        void saveLoginInfo(@NonNull String uid, @NonNull String account, @NonNull String pwd, @NonNull String token
                , @NonNull String type, @NonNull String phone, @NonNull boolean isWhiteList);
    }

    interface LoginView extends ResultCallback<LoginPresenter> {

        void startCountDown();

        void showPwdLoginMode();

        void showVerificationCodeLoginMode();

        String getPwd();

        String getVerificationCode();

        void showMessage(String message);
        void showLoggingInDialog();
        void dismissLoggingInDialog();
        void closeActivity();

    }

    interface LoginPresenter extends ActionCallback{

        void onPwdLoginSelected();
        void onVerificationCodeLoginSelected();
        void onGetVerificationCode(String phoneNum);
        /**
         * The fragment does not call this from a click; it reaches it through its delayed runnable
         * after showLoggingInDialog has posted it.
         */
        void onLogin(String phoneNum, boolean isPwdLogin);
        void onLoginClick(boolean isPwdLogin);
    }
}
