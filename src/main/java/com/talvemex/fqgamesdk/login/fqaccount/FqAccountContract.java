/*
 * Declares the contract that links the account screen's pieces. The view exposes the typed
 * account, the password and UI hooks. The presenter reacts to a submit and to the delayed login.
 * AccountApi covers the network calls and local saving. FqAccountRegisterOrLoginFragment
 * implements the view and FqAccountApiImpl implements AccountApi.
 */
package com.talvemex.fqgamesdk.login.fqaccount;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;

import io.reactivex.Observer;

public interface FqAccountContract {
    interface FqAccountView extends ResultCallback<FqAccountPresenter> {

        String getAccount();

        String getPassword();

        void showToast(String message);

        void showLoggingDialog();

        void dismissLoggingDialog();

        void finishActivity();
    }

    interface FqAccountPresenter extends ActionCallback {
        /**
         * The fragment calls this from its delayed task after the login delay, passing whether the
         * login tab is active at that moment; onSubmit gets the same flag when the button is
         * pressed.
         */
        void onLoginDelayed(boolean isLoginView);

        void onSubmit(boolean isLoginView);
    }

    interface AccountApi {
        void register(String account,
                      String pwd,
                      Observer<ResultContent<ResultRegisterBody>> handler);

        void login(String account,
                   String pwd,
                   Observer<ResultContent<ResultLoginBody>> handler);

        void saveAccount(@NonNull String uid,
                         @NonNull String account,
                         @NonNull String pwd,
                         @NonNull String token,
                         @NonNull String loginType,
                         @NonNull String phone,
                         @NonNull boolean isWhiteList);
    }
}
