/*
 * Declares the contracts of automatic visitor registration. RegisterFragment implements
 * RegisterPresenter to show errors and complete a successful login. RegisterPresenterImpl
 * implements RegisterView to start registration. RegisterModel implements RegisterCallback to send
 * the register request and store the account.
 */
package com.talvemex.fqgamesdk.login.register;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;

import io.reactivex.Observer;

public interface RegisterContract {
    interface RegisterPresenter extends ResultCallback<RegisterView> {
        void showError(String msg);

        void onLoginSuccess(String uid, String token, String userName, boolean isWhiteList);
    }

    interface RegisterView extends ActionCallback {
        void register();
    }

    interface RegisterCallback {
        void register(Observer<ResultContent<ResultRegisterBody>> observer);

        void saveAccount(@NonNull String uid, @NonNull String username, @NonNull String password, @NonNull String token, @NonNull String loginType, @NonNull String phoneNum, @NonNull boolean isWhiteList);
    }
}
