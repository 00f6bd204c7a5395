/*
 * Declares the contracts of the first login screen. FirstLoginPresenter is implemented by
 * FirstLoginFragment and parameterises ResultCallback with FirstLoginView, the type that
 * fragment's setPresenter takes. FirstLoginView is what the fragment calls for each user action or
 * third-party token. LoginCallback is the data side: it makes requests that report through RxJava
 * Observers and stores a login.
 */
package com.talvemex.fqgamesdk.login.first;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultGetNameList;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;

import io.reactivex.Observer;

public interface LoginContract {
    interface FirstLoginPresenter extends ResultCallback<FirstLoginView> {
        void showAccountLogin(boolean goToLogin);

        void showProgress();

        void hideProgress();

        void finishActivity();
    }

    interface FirstLoginView extends ActionCallback {
        void onVisitorClick();

        void onFqAccountClick();

        void onFacebookLoginSuccess(String userId, String token, String applicationId);

        void onGoogleTokenReceived(String token);

        void onLineLoginSuccess(String channelAccessToken);
    }

    interface LoginCallback {

        void registerVisitor(Observer<ResultContent<ResultRegisterBody>> observer);

        /**
         * Stores the account fields locally; phoneNum and loginType are passed as strings, like
         * the other fields.
         */
        void saveLogin(@NonNull String uid, @NonNull String username, @NonNull String password, @NonNull String token, @NonNull String loginType, @NonNull String phoneNum, @NonNull boolean isWhiteList);

        void loginWithFacebook(String userId, String token, String applicationId, Observer<ResultContent<ResultLoginBody>> observer);

        void loginWithGoogle(String token, Observer<ResultContent<ResultLoginBody>> observer);

        void getNameList(Observer<ResultContent<ResultGetNameList>> observer);
    }
}
