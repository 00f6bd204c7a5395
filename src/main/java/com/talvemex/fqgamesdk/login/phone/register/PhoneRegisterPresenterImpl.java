/*
 * Runs phone verification-code login between the view and the model. requestVerificationCode
 * starts the view's countdown, asks the model for an SMS code and turns the server's response code
 * into a toast. submitLogin checks only that a code was typed, then calls view.showLoading, which
 * later calls login. login reads the code again, sends it through model.loginByCode and maps each
 * response code to a toast followed by hideLoading. On success, onLoginSuccess stores the token in
 * SdkConfig, saves the account through the model and notifies FacebookSdkHelper.loginCallback, and
 * then the view closes the page.
 */
package com.talvemex.fqgamesdk.login.phone.register;

import android.text.TextUtils;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.EventUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * 手机验证码登录
 */
public class PhoneRegisterPresenterImpl implements PhoneRegisterContract.PhoneRegisterPresenter {

    /**
     * view and model are assigned only in the constructor and are read from every observer
     * callback below.
     */
    private PhoneRegisterContract.PhoneRegisterView view;
    private PhoneRegisterContract.PhoneRegisterModel model;

    /**
     * The view must be non-null, since setPresenter is called on it at once.
     */
    public PhoneRegisterPresenterImpl(PhoneRegisterContract.PhoneRegisterView view, PhoneRegisterContract.PhoneRegisterModel model){
        this.view=view;
        this.model=model;
        // Registers this presenter with the view, so the fragment needs no separate setPresenter
        // call.
        this.view.setPresenter(this);//绑定Presenter
    }

    /**
     * The empty body means any caller that invokes this presenter as an ActionCallback gets no
     * effect.
     */
    @Override
    public void run(){

    }

    /**
     * 请求验证码
     */
    @Override
    public void requestVerificationCode(String phoneNumber){
        // The countdown starts before the request is made and runs its full length whatever the
        // response is.
        view.startCountDown();
        // The Disposable handed to onSubscribe is not kept, and onComplete does nothing, so only
        // onNext and onError produce visible results.
        model.sendVerificationCode(phoneNumber, new Observer<ResultContent<JSONObject>>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<JSONObject> t) {
                handleCodeResponse(t);
            }

            @Override
            public void onError(Throwable e) {
                // The text matches the SMS_SEND_ERROR branch, so a failed request and a
                // server-side send failure look the same to the user.
                view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_send_error", "string")));
            }

            @Override
            public void onComplete() {
            }

            // Declared inside the anonymous observer, so it is reachable only from onNext.
            private void handleCodeResponse(ResultContent<JSONObject> resultContent){
                // Codes not listed here show no toast.
                switch (resultContent.getHead().getResponseCode()){
                    //请求成功
                    case ResponseCodeConstant.SUCCESS:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_sent", "string")));
                        break;
                    //验证码已存在
                    case ResponseCodeConstant.SendMsg.VERIFICATION_CODE_EXIST:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_exist", "string")));
                        break;
                    //验证码发送失败
                    case ResponseCodeConstant.SendMsg.SMS_SEND_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_send_error", "string")));
                        break;
                    //验证码类型错误
                    case ResponseCodeConstant.SendMsg.SMS_TYPE_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verify_type_error", "string")));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 提交登录
     */
    @Override
    public void submitLogin() {
        // Does not send the request. showLoading() schedules login() after the delay, so an empty
        // code never reaches the server.
        String verifyCode = view.getVerificationCode();
        // isEmpty is true for both null and "", and getVerificationCode trims first, so a code of
        // spaces such as "  " is rejected here.
        if (TextUtils.isEmpty(verifyCode)) {
            view.showToast(AppUtils.getString(AppUtils.getResourceId("please_enter_verification_code", "string")));
            return;
        }
        // Returns at once. The request is sent later from the fragment's delayed runnable, or not
        // at all if the user switches account.
        view.showLoading();
    }

    /**
     * 提交登录
     * 手机验证码登录
     */
    @Override
    public void login(final String phoneNumber) {
        // The code is read again when the delayed login fires, so edits made during the delay are
        // sent.
        String verifyCode = view.getVerificationCode();
        // phoneNumber is final so the observer can pass it on to onLoginSuccess when the response
        // arrives.
        model.loginByCode(phoneNumber, verifyCode,new Observer<ResultContent<ResultLoginBody>>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<ResultLoginBody> t) {
                handleLoginResponse(t);
            }

            @Override
            public void onError(Throwable e) {
                // The loading dialog is dismissed after the toast, so the user can submit again.
                view.showToast(AppUtils.getString(AppUtils.getResourceId("login_fail_please_check_network", "string")));
                view.hideLoading();
            }

            @Override
            public void onComplete() {
            }

            private void handleLoginResponse(ResultContent<ResultLoginBody> resultContent){
                // Every branch calls hideLoading, but only SUCCESS closes the page. Every other
                // code leaves the user on this screen to retry.
                switch (resultContent.getHead().getResponseCode()){
                    //登录成功
                    case ResponseCodeConstant.SUCCESS:
                        // onLoginSuccess also hides the loading dialog. The second hideLoading()
                        // does nothing because the dialog is already dismissed.
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("login_success", "string")));
                        onLoginSuccess(phoneNumber,resultContent.getBody());
                        view.hideLoading();
                        view.closePage();
                        break;
                    //*"验证码过期"
                    case ResponseCodeConstant.Login.VERIFICATION_CODE_EXPIRED:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_expired", "string")));
                        view.hideLoading();
                        break;
                    //*"手机号不存在"
                    case ResponseCodeConstant.Login.PHONE_NUM_NO_EXIST:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("phone_num_no_exist", "string")));
                        view.hideLoading();
                        break;
                    //*"登录方式异常"
                    case ResponseCodeConstant.Login.LOGIN_TYPE_EXCEPTION:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("login_type_exception", "string")));
                        view.hideLoading();
                        break;
                    //*"验证码错误"
                    case ResponseCodeConstant.Login.VERIFICATION_CODE_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_error", "string")));
                        view.hideLoading();
                        break;
                    //*"签名错误"
                    case ResponseCodeConstant.Login.SIGNATURE_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("signature_error", "string")));
                        view.hideLoading();
                        break;
                    //*"请求参数错误"
                    case ResponseCodeConstant.Login.REQUEST_PARAMS_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("request_params_error", "string")));
                        view.hideLoading();
                        break;
                    //*"账号冻结"
                    case ResponseCodeConstant.Login.ACCOUNT_CLOSED:
                        // The message is formatted with SdkConfig.customerServiceQq and
                        // SdkConfig.customerServicePhone.
                        String content = AppUtils.getFormattedString(AppUtils.getResourceId("your_account_has_been_closed", "string"), SdkConfig.customerServiceQq, SdkConfig.customerServicePhone);
                        view.showToast(content);
                        view.hideLoading();
                        break;
                    //*"账号不存在"
                    case ResponseCodeConstant.Login.ACCOUNT_NOT_EXIST:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("account_not_exist", "string")));
                        view.hideLoading();
                        break;
                    //*"手机号或密码错误"
                    case ResponseCodeConstant.Login.ACCOUNT_OR_PWD_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("phone_num_or_pwd_error", "string")));
                        view.hideLoading();
                        break;
                    // Any response code not listed above falls back to a generic failure text.
                    default:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
                        view.hideLoading();
                        break;
                }
            }
        });
    }


    /**
     * Order matters here. SdkConfig.token (the token) is set before the account is saved and
     * before the game's callback is invoked.
     */
    private void onLoginSuccess(final String phoneNumber,final ResultLoginBody resultLoginBody) {
        // Fired on every successful code login, before any state is changed.
        EventUtils.onRegister();
        // Set first, so SdkConfig.token already holds the new value when the account is saved and
        // when the game callback runs.
        SdkConfig.token=resultLoginBody.getToken();
        // The account saved is the number typed in, while phone is the server's value. The login
        // type saved is the token-check type, not the verification-code type used for this
        // request.
        model.saveLoginInfo(resultLoginBody.getUid(),phoneNumber,resultLoginBody.getPwd(),resultLoginBody.getToken(),AppUtils.getString(AppUtils.getResourceId("login_type_check_token", "string")),resultLoginBody.getPhone(),resultLoginBody.isWhiteList());
        view.hideLoading();
        // Built from the same uid, token and whitelist flag that were just saved, so the game
        // receives values that match the stored account.
        LoginInfo info = new LoginInfo(resultLoginBody.getUid(),resultLoginBody.getToken(), resultLoginBody.isWhiteList());
        // SdkConfig.userName is set only when a login callback is registered.
        if(FacebookSdkHelper.loginCallback!=null){
            SdkConfig.userName = phoneNumber;
            // Runs after the account is saved and the dialog is hidden. closePage follows in
            // handleLoginResponse only after this returns.
            FacebookSdkHelper.loginCallback.onSuccess(info);
        }
    }


}
