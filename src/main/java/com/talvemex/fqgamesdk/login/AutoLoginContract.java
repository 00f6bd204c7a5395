/*
 * Groups the three roles of the automatic sign-in: a presenter that can be run or asked to log in
 * from the saved account, a view it drives, and a model that reads and writes the local account
 * store and sends the password login with its result going to an RxJava Observer.
 */
package com.talvemex.fqgamesdk.login;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;

import io.reactivex.Observer;

public interface AutoLoginContract {

    interface Presenter extends ActionCallback {
        void doAutoLogin();
    }

    interface View2 extends ResultCallback<Presenter> {
        void showLoginPage();
        void hideLoading();
        void closeView();
    }

    interface Model {
        boolean hasNoSavedAccount();
        AccountInfo getSavedAccount();
        void saveAccount(AccountInfo accountInfo);
        void loginWithPassword(String userName,
                                      String password, String loginType, Observer<ResultContent<ResultLoginBody>> observer);
    }

}
