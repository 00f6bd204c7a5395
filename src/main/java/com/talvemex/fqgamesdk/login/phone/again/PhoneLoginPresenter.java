/*
 * Drives the return-login screen for a known phone number, which offers a password mode and an SMS
 * code mode. onLoginClick only checks the field of the active mode and opens the logging-in
 * dialog; the request itself is sent from onLogin. On success, saveLoginResult puts the token into
 * SdkConfig, saves the login through the model, builds a LoginInfo and hands it to
 * FacebookSdkHelper.loginCallback when one is set. Each listed failure code shows its own message
 * and closes the dialog.
 */
package com.talvemex.fqgamesdk.login.phone.again;

import android.text.TextUtils;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.Md5Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * 手机号再次登录页面的presenter
 */

public class PhoneLoginPresenter implements PhoneLoginAgainContract.LoginPresenter {

    private PhoneLoginAgainContract.LoginModel model;
    private PhoneLoginAgainContract.LoginView view;

    /**
     * The view receives this presenter during construction, after model and view are assigned.
     */
    public PhoneLoginPresenter(PhoneLoginAgainContract.LoginModel model, PhoneLoginAgainContract.LoginView view) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onPwdLoginSelected() {
        // No mode is stored here; the mode comes back as isPwdLogin in onLoginClick and onLogin.
        view.showPwdLoginMode();
    }

    @Override
    public void onVerificationCodeLoginSelected() {
        view.showVerificationCodeLoginMode();
    }

    @Override
    public void onGetVerificationCode(String phoneNum) {

        // The countdown starts before the request is sent, and nothing below stops it, whatever
        // the reply.
        view.startCountDown();

        // The reply body is taken as a raw JSONObject and never read; only the code in the head
        // decides what the user sees.
        model.requestVerificationCode(phoneNum, new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> result) {
                // A code outside the four listed shows no message.
                switch (result.getHead().getResponseCode()) {
                    case ResponseCodeConstant.SUCCESS:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_sent", "string")));
                        break;
                    case ResponseCodeConstant.SendMsg.SMS_TYPE_ERROR:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verify_type_error", "string")));
                        break;
                    case ResponseCodeConstant.SendMsg.SMS_SEND_ERROR:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_send_error", "string")));
                        break;
                    case ResponseCodeConstant.SendMsg.VERIFICATION_CODE_EXIST:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_exist", "string")));
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A transport failure reuses the send-error message.
                view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_send_error", "string")));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Empty: starting the presenter does nothing.
     */
    @Override
    public void run() {

    }

    @Override
    public void onLoginClick(boolean isPwdLogin) {
        // Only the field of the active mode is checked: password mode ignores the code box, and
        // code mode ignores the password box.
        if (isPwdLogin){
            if (TextUtils.isEmpty(view.getPwd())){
                view.showMessage(AppUtils.getString(AppUtils.getResourceId("please_enter_the_pwd", "string")));
                return;
            }
        }else{
            if (TextUtils.isEmpty(view.getVerificationCode())){
                view.showMessage(AppUtils.getString(AppUtils.getResourceId("please_enter_verification_code", "string")));
                return;
            }
        }
        // Valid input only opens the logging-in dialog; this method sends no request.
        view.showLoggingInDialog();
    }

    @Override
    public void onLogin(String phoneNum, boolean isPwdLogin) {

        String pwd;
        // Password mode sends the MD5 of the typed password. Code mode puts the SMS code unchanged
        // into the same pwd slot.
        if (isPwdLogin){
            // 密码MD5加密
            pwd = Md5Utils.md5(view.getPwd());
        }else{
            pwd = view.getVerificationCode();
        }

        String loginType;
        // loginType is the text of a string resource, so the server receives whatever that
        // resource says for the chosen mode.
        if (isPwdLogin){
            loginType = AppUtils.getString(AppUtils.getResourceId("login_type_phone_pwd", "string"));
        }else{
            loginType = AppUtils.getString(AppUtils.getResourceId("login_type_phone_verification_code", "string"));
        }

        // The phone number is sent as the user name.
        model.login(phoneNum, pwd, loginType, new Observer<ResultContent<ResultLoginBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultLoginBody> result) {
                // A response code not listed below shows no message and leaves the logging-in
                // dialog open.
                switch (result.getHead().getResponseCode()) {
                    // On success the steps run in this order: show the message, save the result
                    // (which also closes the dialog and may call the game back), close the dialog
                    // again, then close the activity.
                    case ResponseCodeConstant.SUCCESS:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("login_success", "string")));
                        saveLoginResult(phoneNum, pwd, result.getBody());
                        view.dismissLoggingInDialog();
                        view.closeActivity();
                        break;
                    case ResponseCodeConstant.Login.ACCOUNT_OR_PWD_ERROR:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("phone_num_or_pwd_error", "string")));
                        view.dismissLoggingInDialog();
                        break;
                    // For a closed account, the message is formatted with the two customer service
                    // contact fields from SdkConfig, which start as empty strings.
                    case ResponseCodeConstant.Login.ACCOUNT_CLOSED:
                        String accountClosedTip = AppUtils.getFormattedString(AppUtils.getResourceId("your_account_has_been_closed", "string"), SdkConfig.customerServiceQq, SdkConfig.customerServicePhone);
                        view.showMessage(accountClosedTip);
                        view.dismissLoggingInDialog();
                        break;
                    case ResponseCodeConstant.Login.ACCOUNT_NOT_EXIST:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("account_not_exist", "string")));
                        view.dismissLoggingInDialog();
                        break;
                    case ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("request_params_error", "string")));
                        view.dismissLoggingInDialog();
                        break;
                    case ResponseCodeConstant.Login.SIGNATURE_ERROR:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("signature_error", "string")));
                        view.dismissLoggingInDialog();
                        break;
                    case ResponseCodeConstant.Login.VERIFICATION_CODE_ERROR:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_error", "string")));
                        view.dismissLoggingInDialog();
                        break;
                    case ResponseCodeConstant.Login.VERIFICATION_CODE_EXPIRED:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_expired", "string")));
                        view.dismissLoggingInDialog();
                        break;
                    case ResponseCodeConstant.Login.LOGIN_TYPE_EXCEPTION:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("login_type_exception", "string")));
                        view.dismissLoggingInDialog();
                        break;
                    case ResponseCodeConstant.Login.PHONE_NUM_NO_EXIST:
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("phone_num_no_exist", "string")));
                        view.dismissLoggingInDialog();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network failure also closes the dialog, so the user can try again.
                view.showMessage(AppUtils.getString(AppUtils.getResourceId("login_fail_please_check_network", "string")));
                view.dismissLoggingInDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * pwd is the value that was sent: the MD5 hash in password mode, or the SMS code in code mode.
     */
    private void saveLoginResult(String phoneNum, String pwd, ResultLoginBody loginResultBody) {

        // The token goes into the process-wide SdkConfig first. The saved record then uses the
        // login_type_check_token resource as its type, not the mode just used, and stores the
        // phone number as the user name, along with the server's phone field and white-list flag.
        SdkConfig.token = loginResultBody.getToken();
        // 游戏登陆记录存储位置
        model.saveLoginInfo(loginResultBody.getUid(),
                phoneNum,
                pwd,
                loginResultBody.getToken(),
                AppUtils.getString(AppUtils.getResourceId("login_type_check_token", "string")),
                loginResultBody.getPhone(),
                loginResultBody.isWhiteList());

        view.dismissLoggingInDialog();

        // LoginInfo carries only the uid, the token and the white-list flag; the name and password
        // stay out of it.
        LoginInfo loginInfo = new LoginInfo(
                loginResultBody.getUid(),
                loginResultBody.getToken(),
                loginResultBody.isWhiteList());

        // With no callback set, the login is still saved, but the game is not told and
        // SdkConfig.userName keeps its old value.
        if (FacebookSdkHelper.loginCallback != null){
            SdkConfig.userName = phoneNum;
            FacebookSdkHelper.loginCallback.onSuccess(loginInfo);
        }
    }

}
