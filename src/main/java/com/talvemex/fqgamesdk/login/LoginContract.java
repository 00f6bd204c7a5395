/*
 * Groups three roles of a saved-account login flow. Presenter can log in with the stored account
 * or resume the last session. View2 shows each outcome: the login page, progress, the phone or
 * account screens, a bind-phone prompt, success and closing. Model checks a token, logs in with a
 * password and stores the account. Its network calls answer through RxJava Observers, so results
 * arrive asynchronously.
 */
package com.talvemex.fqgamesdk.login;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.bean.result.ResultCheckTokenBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;

import io.reactivex.Observer;

public interface LoginContract {

    interface Presenter extends ActionCallback {

        void loginWithSavedAccount();

        void resumeLastSession();

    }

    interface View2 extends ResultCallback<Presenter> {
        void showLoginPage();
        void showToast(String text);
        void showLoggingIn();
        void showPhoneLogin(AccountInfo accountInfo);
        void showFqAccountLogin(AccountInfo accountInfo);
        void showAskBindPhone(AccountInfo accountInfo);
        void onLoginSuccess(AccountInfo accountInfo);
        void closeView();
        void hideLoggingIn();
    }

    interface Model {
        boolean hasNoSavedAccount();
        AccountInfo getSavedAccount();
        void checkToken(String token, Observer<ResultContent<ResultCheckTokenBody>> observer);
        void loginWithPassword(String userName,
                                      String password, String loginType, Observer<ResultContent<ResultLoginBody>> observer);
        void saveAccount(AccountInfo accountInfo);
    }

}
