/*
 * Drives the main sign-in. run() opens the login page when no account is stored or the screen was
 * opened for switching accounts; otherwise it has the view show the logging-in dialog, whose
 * delayed task calls loginWithSavedAccount. That method chooses a token check or a password login
 * by comparing the stored login type with a string resource. On success the stored AccountInfo is
 * updated, saved and reported to FacebookSdkHelper.loginCallback, and then the screen either
 * closes or offers phone binding. Most failures call view.onLoginSuccess, usually after a toast,
 * which relaunches the screen in switch-account mode; an invalid token or a wrong password opens
 * the phone or account page instead.
 */
package com.talvemex.fqgamesdk.login;

import android.text.TextUtils;

import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.result.ResultCheckTokenBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.PreferenceStore;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View2 view;
    private LoginContract.Model model;

    public LoginPresenter(LoginContract.View2 view, LoginContract.Model model) {
        this.view = view;
        this.model = model;
        this.view.setPresenter(this);
    }

    @Override
    public void run() {
        // 判断是否需要自动登录
        if (model.hasNoSavedAccount() || LoginActivity.isSwitchAccount) {
            view.showLoginPage();
        } else {
            view.showLoggingIn();
        }
    }

    @Override
    public void loginWithSavedAccount() {
        AccountInfo accountInfo = model.getSavedAccount();
        String loginEntranceType = accountInfo.getLoginType();
        // The stored token is published before either request, so SdkConfig.token holds it while
        // the call is pending.
        SdkConfig.token = accountInfo.getToken();

        // With the resource string on the left of equals, a null stored login type simply selects
        // the password path.
        if (AppUtils.getString(AppUtils.getResourceId("login_type_check_token", "string")).equals(loginEntranceType))  {
            // 调用token验证通过直接登录方法
            checkTokenValidity(accountInfo);
        } else {
            // 免登录 - 账号登录方式
            loginWithPassword(accountInfo);
        }
    }

    @Override
    public void resumeLastSession() {
        // The stored account is read only to pass it on; the view's onLoginSuccess relaunches the
        // screen in switch-account mode rather than logging in.
        AccountInfo accountInfo = model.getSavedAccount();
        view.onLoginSuccess(accountInfo);
    }

    private void checkTokenValidity(AccountInfo accountInfo) {

        model.checkToken(accountInfo.getToken(), new Observer<ResultContent<ResultCheckTokenBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultCheckTokenBody> resultContent) {
                handleResponse(resultContent);
            }

            private void handleResponse(ResultContent<ResultCheckTokenBody> resultContent) {
                // Outcomes: SUCCESS logs in; ACCOUNT_CLOSED shows a toast and returns to the login
                // page; PWD_MODIFIED or TOKEN_INVALID opens phone login; any other code returns to
                // the login page without a toast.
                switch(resultContent.getHead().getResponseCode()) {
                    case ResponseCodeConstant.SUCCESS:
                        // success
                        accountInfo.setToken(resultContent.getBody().getToken());
                        onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.CheckToken.ACCOUNT_CLOSED:
                        // The closed-account text is formatted with the support QQ and phone from
                        // SdkConfig before it is shown.
                        String toast = AppUtils.getFormattedString(AppUtils.getResourceId("your_account_has_been_closed", "string"),
                                SdkConfig.customerServiceQq, SdkConfig.customerServicePhone);
                        view.showToast(toast);
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.CheckToken.PWD_MODIFIED:
                    case ResponseCodeConstant.CheckToken.TOKEN_INVALID:
                        // showPhoneLogin hides the logging-in dialog itself and prefills the
                        // stored phone number.
                        view.showPhoneLogin(accountInfo);
                        break;
                    default:
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A transport error shows the network-failure text and returns to the login page.
                view.showToast(AppUtils.getString(AppUtils.getResourceId("login_fail_please_check_network", "string")));
                view.hideLoggingIn();
                view.onLoginSuccess(accountInfo);
            }

            @Override
            public void onComplete() {

            }
        });
    }
    private void loginWithPassword(AccountInfo accountInfo) {
        model.loginWithPassword(accountInfo.getAccount(), accountInfo.getPwd(), accountInfo.getLoginType(), new Observer<ResultContent<ResultLoginBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultLoginBody> resultContent) {
                handleResponse(resultContent);
            }

            private void handleResponse(ResultContent<ResultLoginBody> resultContent) {
                switch (resultContent.getHead().getResponseCode()) {
                    case ResponseCodeConstant.SUCCESS:
                        // success
                        ResultLoginBody bodyLogin = resultContent.getBody();
                        // Uid, token and phone are updated in place, while the password and login
                        // type stay as stored for the save that follows.
                        accountInfo.setUid(bodyLogin.getUid());
                        accountInfo.setToken(bodyLogin.getToken());
                        accountInfo.setPhone(bodyLogin.getPhone());
                        onLoginSuccess(accountInfo);
                        break;
                    // Each of these codes shows its own message, hides the dialog and returns to
                    // the login page; only the string resource differs, except ACCOUNT_CLOSED,
                    // which fills in support contact details.
                    case ResponseCodeConstant.Login.VERIFICATION_CODE_EXPIRED:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_expired", "string")));
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.Login.PHONE_NUM_NO_EXIST:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("phone_num_no_exist", "string")));
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.Login.LOGIN_TYPE_EXCEPTION:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("login_type_exception", "string")));
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.Login.VERIFICATION_CODE_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_error", "string")));
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.Login.SIGNATURE_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("signature_error", "string")));
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("request_params_error", "string")));
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.Login.ACCOUNT_CLOSED:
                        String toast = AppUtils.getFormattedString(AppUtils.getResourceId("your_account_has_been_closed", "string"),
                                SdkConfig.customerServiceQq, SdkConfig.customerServicePhone);
                        view.showToast(toast);
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.Login.ACCOUNT_NOT_EXIST:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("account_not_exist", "string")));
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                    case ResponseCodeConstant.Login.ACCOUNT_OR_PWD_ERROR:
                        // 用户名密码错误, 转账号登录
                        view.hideLoggingIn();
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("account_or_pwd_error", "string")));
                        view.showFqAccountLogin(accountInfo);
                        break;
                    default:
                        // Codes not listed above return to the login page without any toast.
                        view.hideLoggingIn();
                        view.onLoginSuccess(accountInfo);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showToast(AppUtils.getString(AppUtils.getResourceId("login_fail_please_check_network", "string")));
                view.hideLoggingIn();
                view.onLoginSuccess(accountInfo);
            }

            @Override
            public void onComplete() {

            }
        });
    }
    // 调用平台登陆成功接口
    private void onLoginSuccess(AccountInfo accountInfo) {
        // Order: the dialog goes first, then the token is published and the account saved, so the
        // host callback in notifyLoginSuccess sees stored, current data.
        view.hideLoggingIn();
        SdkConfig.token = accountInfo.getToken();
        model.saveAccount(accountInfo);
        notifyLoginSuccess(accountInfo);
        // TextUtils.isEmpty treats null and "" alike. With no phone and the no-remind preference
        // false (its default), the bind-phone page opens; with no phone and the preference true,
        // or with any phone present, the screen closes.
        if (TextUtils.isEmpty(accountInfo.getPhone())) {
            boolean noRemindAgain = PreferenceStore.getInstance().getBoolean(AppUtils.getString(AppUtils.getResourceId("key_no_remind_again", "string")), false);
            if (noRemindAgain) {
                view.closeView();
            } else {
                view.showAskBindPhone(accountInfo);
            }
        } else {
            view.closeView();
        }
    }


    private void notifyLoginSuccess(AccountInfo accountInfo) {
        // With no callback registered the login is still saved, but SdkConfig.userName is not
        // updated.
        if (FacebookSdkHelper.loginCallback != null) {
            SdkConfig.userName = accountInfo.getAccount();
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken(), accountInfo.isWhiteList());
            FacebookSdkHelper.loginCallback.onSuccess(loginInfo);
        }
    }
}
