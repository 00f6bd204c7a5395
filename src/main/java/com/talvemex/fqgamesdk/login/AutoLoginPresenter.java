/*
 * Decides and performs the automatic sign-in. run() shows the register page when no account is
 * stored; otherwise it reads the first stored account and replays its account, password and login
 * type against the login API. On a successful reply the same AccountInfo is updated with uid,
 * token and phone, saved, reported to the host through FacebookSdkHelper.loginCallback, and the
 * view is closed. Any other response code, or a transport error, reports failure and also closes
 * the view. SdkConfig.token is a shared static that this class sets before the request and again
 * after success.
 */
package com.talvemex.fqgamesdk.login;

import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AutoLoginPresenter implements AutoLoginContract.Presenter {

    private AutoLoginContract.View2 view;
    private AutoLoginContract.Model model;

    public AutoLoginPresenter(AutoLoginContract.View2 view, AutoLoginContract.Model model) {
        this.view = view;
        this.model = model;
        // Registering with the view inside the constructor lets a caller use the view's presenter
        // field right after new, with no separate setup call.
        this.view.setPresenter(this);
    }

    @Override
    public void run() {
        if (model.hasNoSavedAccount()) {
            view.showLoginPage();
        } else {
            // 免登录自动
            doAutoLogin();
        }
    }

    @Override
    public void doAutoLogin() {
        AccountInfo accountInfo = model.getSavedAccount();
        // The stored token is published before the request, so SdkConfig.token holds it while the
        // call is pending; success replaces it with the server's token.
        SdkConfig.token = accountInfo.getToken();
        loginWithAccount(accountInfo);
    }


    private void loginWithAccount(AccountInfo accountInfo) {
        model.loginWithPassword(accountInfo.getAccount(), accountInfo.getPwd(), accountInfo.getLoginType(), new Observer<ResultContent<ResultLoginBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultLoginBody> resultContent) {
                handleResponse(resultContent);
            }

            private void handleResponse(ResultContent<ResultLoginBody> resultContent) {
                // Only ResponseCodeConstant.SUCCESS counts as a login; every other code goes to
                // notifyLoginFail.
                switch (resultContent.getHead().getResponseCode()) {
                    case ResponseCodeConstant.SUCCESS:
                        // success
                        ResultLoginBody bodyLogin = resultContent.getBody();
                        // The account object is updated in place, so its stored password and login
                        // type carry over when saveAccount writes it back.
                        accountInfo.setUid(bodyLogin.getUid());
                        accountInfo.setToken(bodyLogin.getToken());
                        accountInfo.setPhone(bodyLogin.getPhone());
                        onLoginSuccess(accountInfo);
                        break;
                    default:
                        notifyLoginFail();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                notifyLoginFail();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void onLoginSuccess(AccountInfo accountInfo) {
        // The account is saved before the host callback, so the stored row already holds the new
        // token when the game hears of the login; closeView comes last because it finishes the
        // activity.
        view.hideLoading();
        SdkConfig.token = accountInfo.getToken();
        model.saveAccount(accountInfo);
        notifyLoginSuccess(accountInfo);
        view.closeView();
    }

    private void notifyLoginSuccess(AccountInfo accountInfo) {
        // With no callback registered the login is still saved, but SdkConfig.userName is left as
        // it was.
        if (FacebookSdkHelper.loginCallback != null) {
            SdkConfig.userName = accountInfo.getAccount();
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken(), accountInfo.isWhiteList());
            FacebookSdkHelper.loginCallback.onSuccess(loginInfo);
        }
    }

    private void notifyLoginFail() {
        view.hideLoading();

        if (FacebookSdkHelper.loginCallback != null) {
            // The failure text is the string resource named login_fail.
            FacebookSdkHelper.loginCallback.onFail(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
        }

        view.closeView();
    }

}
