/*
 * Drives the account-and-password form. onSubmit only validates what the view holds and, when
 * every check passes, asks the view to show the logging dialog. onLoginDelayed does the network
 * work: it hashes the password with MD5, sends it through the service to either login or register,
 * and turns the response code into a toast. On success both paths go through saveLoginAndNotify,
 * which stores the token in SdkConfig, saves the account through the service and hands a LoginInfo
 * to the callback held by FacebookSdkHelper before the view closes its activity.
 */
package com.talvemex.fqgamesdk.login.fqaccount;

import android.text.TextUtils;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.AppsFlyerHelper;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.Md5Utils;
import com.talvemex.fqgamesdk.utils.GaldeliaHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AccountLoginPresenter implements FqAccountContract.FqAccountPresenter {

    /**
     * Both collaborators are set once in the constructor and never replaced; every toast, dialog
     * change and screen close goes through view, and every request and local save goes through
     * service.
     */
    private FqAccountContract.FqAccountView view;
    private FqAccountContract.AccountApi service;

    /**
     * Registers itself as the view's presenter during construction, so the view must be non-null
     * and able to accept setPresenter before this object is usable.
     */
    public AccountLoginPresenter(FqAccountContract.FqAccountView view, FqAccountContract.AccountApi service) {
        this.view = view;
        this.service = service;
        this.view.setPresenter(this);
    }

    @Override
    public void run() {
    }

    @Override
    public void onSubmit(boolean isLogin) {

        String account = this.view.getAccount();
        String pwd = this.view.getPassword();

        // The account format is decided entirely by AppUtils.matchesRegex; an account it rejects
        // never reaches the password checks.
        if (!AppUtils.matchesRegex(account)) {
            this.view.showToast(AppUtils.getString(AppUtils.getResourceId("please_enter_correct_account", "string")));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            this.view.showToast(AppUtils.getString(AppUtils.getResourceId("please_enter_the_pwd", "string")));
            return;
        }

        // Only registration applies the strong-password rule; for login, any non-empty password
        // moves on to the length check.
        if(!isLogin){
            if (!AppUtils.isStrongPassword(pwd)) {
                this.view.showToast(AppUtils.getString(AppUtils.getResourceId("please_enter_correct_password", "string")));
                return;
            }
        }

        // The minimum length comes from an integer resource and applies to both login and
        // register; with a minimum of 6, a 5-character password stops here with the pwd_length
        // toast.
        int pwdMinLength = AppUtils.getInteger(AppUtils.getResourceId("pwd_min_length", "integer"));
        if (pwd.length() < pwdMinLength) {
            this.view.showToast(AppUtils.getString(AppUtils.getResourceId("pwd_length", "string")));
            return;
        }


        // The request itself is sent later by onLoginDelayed, which reads the fields again from
        // the view rather than reusing the values checked here.
        this.view.showLoggingDialog();

    }

    @Override
    public void onLoginDelayed(final boolean isLogin) {
        final String account = this.view.getAccount();
        // Only the MD5 digest of the typed password is sent and later passed to saveAccount; this
        // class does not store the plain text.
        final String pwd = Md5Utils.md5(this.view.getPassword());

        if (isLogin) {
            this.service.login(account, pwd, new Observer<ResultContent<ResultLoginBody>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResultContent<ResultLoginBody> resultContent) {

                    // Each branch dismisses the logging dialog, but only SUCCESS also finishes the
                    // activity, so on any error code the user stays on the form to retry.
                    switch (resultContent.getHead().getResponseCode()) {
                        case ResponseCodeConstant.SUCCESS://请求成功
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId("login_success", "string")));
                            ResultLoginBody loginBody = resultContent.getBody();
                            // The account is saved and the callback notified before the dialog is
                            // dismissed; login passes the phone and white-list flag from the
                            // response body.
                            AccountLoginPresenter.this.saveLoginAndNotify(loginBody.getUid(), account, pwd, loginBody.getToken(), loginBody.getPhone(), loginBody.isWhiteList());

                            AccountLoginPresenter.this.view.dismissLoggingDialog();
                            AccountLoginPresenter.this.view.finishActivity();

                            break;
                        case ResponseCodeConstant.Login.ACCOUNT_OR_PWD_ERROR:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "account_or_pwd_error", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        case ResponseCodeConstant.Login.ACCOUNT_CLOSED:
                            // Unlike the other errors, this text is a format string filled with
                            // SdkConfig.customerServiceQq and SdkConfig.customerServicePhone, so
                            // those values must be set for the message to be complete.
                            String account_closed_tip = AppUtils.getFormattedString(AppUtils.getResourceId("your_account_has_been_closed", "string"), SdkConfig.customerServiceQq, SdkConfig.customerServicePhone);
                            AccountLoginPresenter.this.view.showToast(account_closed_tip);
                            AccountLoginPresenter.this.view.dismissLoggingDialog();
                            break;
                        case ResponseCodeConstant.Login.ACCOUNT_NOT_EXIST:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId("account_not_exist", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        case ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "request_params_error", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        case ResponseCodeConstant.Login.SIGNATURE_ERROR:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId("signature_error",
                                                                   "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        case ResponseCodeConstant.Login.VERIFICATION_CODE_ERROR:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "verification_code_error", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        case ResponseCodeConstant.Login.VERIFICATION_CODE_EXPIRED:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "verification_code_expired", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        case ResponseCodeConstant.Login.LOGIN_TYPE_EXCEPTION:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "login_type_exception", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        case ResponseCodeConstant.Login.PHONE_NUM_NO_EXIST:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "phone_num_no_exist", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        // Any response code without its own case falls back to the generic
                        // login_fail toast.
                        default:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId("login_fail", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;

                    }
                }

                @Override
                public void onError(Throwable e) {
                    AccountLoginPresenter.this.view.showToast(
                            AppUtils.getString(
                                    AppUtils.getResourceId(
                                            "login_fail_please_check_network", "string")));
                    AccountLoginPresenter.this.view.dismissLoggingDialog();

                }

                @Override
                public void onComplete() {
                }
            });
        } else {

            // Registration sends the same hashed password; only ACCOUNT_EXIST, REGISTER_EXCEPTION
            // and REQUEST_PARAMS_ERROR get their own toasts here.
            this.service.register(account, pwd, new Observer<ResultContent<ResultRegisterBody>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResultContent<ResultRegisterBody> resultContent) {
                    switch (resultContent.getHead().getResponseCode()) {
                        case ResponseCodeConstant.SUCCESS://请求成功
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "register_success", "string")));
                            ResultRegisterBody registerBody = resultContent.getBody();
                            // An empty phone is saved on this path; the account is stored and the
                            // callback notified before the register hooks below run.
                            AccountLoginPresenter.this.saveLoginAndNotify(registerBody.getUid(), account, pwd, registerBody.getToken(), "", registerBody.isWhiteList());
                            LogUtils.error("FQSDK_LOG", "AccountRegister: " + registerBody.isRegister() + "   uid:" + registerBody.getUid());

                            // These four register hooks run only on a successful register, never
                            // on login; two of them take the string Account as their argument.
                            AdjustUtils.onRegister();
                            AppsFlyerHelper.logRegisterEvent("Account");
                            GaldeliaHelper.onRegister();
                            FacebookSdkHelper.logCompleteRegistration("Account");

                            AccountLoginPresenter.this.view.dismissLoggingDialog();
                            AccountLoginPresenter.this.view.finishActivity();

                            break;
                        case ResponseCodeConstant.Register.ACCOUNT_EXIST:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "account_exist", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;

                        case ResponseCodeConstant.Register.REGISTER_EXCEPTION:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "register_exception", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        case ResponseCodeConstant.Register.REQUEST_PARAMS_ERROR:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId(
                                                    "request_params_error", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;
                        default:
                            AccountLoginPresenter.this.view.showToast(
                                    AppUtils.getString(
                                            AppUtils.getResourceId("register_fail", "string")));
                            AccountLoginPresenter.this.view.dismissLoggingDialog();

                            break;

                    }
                }

                @Override
                public void onError(Throwable e) {
                    AccountLoginPresenter.this.view.showToast(
                            AppUtils.getString(
                                    AppUtils.getResourceId(
                                            "register_fail", "string")));
                    AccountLoginPresenter.this.view.dismissLoggingDialog();

                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    /**
     * Shared by both success paths: the token is written to SdkConfig first, then the account is
     * saved with the hashed password and a login type read from a string resource, and finally a
     * LoginInfo with uid, token and white-list flag goes to the login callback.
     */
    private void saveLoginAndNotify(String uid, String account, String pwd, String token, String phone, boolean isWhiteList) {
        SdkConfig.token = token;
        String loginType = AppUtils.getString(AppUtils.getResourceId("login_type_fq_account", "string"));
        this.service.saveAccount(uid, account, pwd, token, loginType, phone, isWhiteList);

        LoginInfo loginInfo = new LoginInfo(uid, token, isWhiteList);
        // With no callback registered, the account is still saved and the token still set, but
        // SdkConfig.userName stays unchanged and nobody is notified.
        if (FacebookSdkHelper.loginCallback != null) {
            SdkConfig.userName = account;
            FacebookSdkHelper.loginCallback.onSuccess(loginInfo);
        }
    }
}
