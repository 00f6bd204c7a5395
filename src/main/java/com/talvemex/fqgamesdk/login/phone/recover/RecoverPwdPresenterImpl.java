/*
 * Validates the reset form and drives the network calls for the view. onSendCodeClicked checks the
 * phone, starts the view's countdown and requests an SMS code. onNextStepClicked checks the phone
 * and code, stores both, and switches the view to the password step. onFinishClicked checks the
 * password length, hashes it with MD5, and submits it with the stored phone and code. Each call's
 * Observer maps known server response codes to a toast message and ignores any other code.
 */
package com.talvemex.fqgamesdk.login.phone.recover;

import android.text.TextUtils;

import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.Md5Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * 重置密码presenter
 */

public class RecoverPwdPresenterImpl implements RecoverPwdContract.RecoverPwdPresenter {
    private RecoverPwdContract.RecoverPwdView view;
    private RecoverPwdContract.RecoverPwdApi api;
    /**
     * Captured in onNextStepClicked and reused in onFinishClicked. Finish therefore submits the
     * values that passed step one, and they stay null until that step succeeds.
     */
    private String phoneNum;
    private String verificationCode;

    public RecoverPwdPresenterImpl(RecoverPwdContract.RecoverPwdView view, RecoverPwdContract.RecoverPwdApi api) {
        this.view = view;
        this.api = api;
        // Registers itself with the view, so building this presenter is enough to wire the
        // fragment's clicks to it.
        this.view.setPresenter(this);
    }

    @Override
    public void onSendCodeClicked() {
        final String phoneNum = view.getPhoneNum();
        // The phone is checked again at send time because the send button is usable before the
        // next step.
        if (!AppUtils.isValidPhone(phoneNum)) {
            //错误的手机号码
            view.showMessage(AppUtils.getString(AppUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
            return;
        }
        // The countdown starts before the request is sent and whatever its outcome, so a failed
        // send still locks the button until the timer ends.
        view.startCountDown();
        api.requestVerificationCode(phoneNum, new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> jsonObjectResultContent) {
                handleResponse(jsonObjectResultContent);
            }

            @Override
            public void onError(Throwable e) {
                // A transport failure shows the same message as the server's SMS_SEND_ERROR code.
                view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_send_error", "string")));
            }

            @Override
            public void onComplete() {

            }

            private void handleResponse(ResultContent<JSONObject> response) {
                // Only the four listed codes produce a message; any other code is silently
                // ignored.
                switch (response.getHead().getResponseCode()) {
                    case ResponseCodeConstant.SUCCESS:
                        //短信已发送
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_sent", "string")));
                        break;
                    case ResponseCodeConstant.SendMsg.VERIFICATION_CODE_EXIST:
                        //验证码已存在
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_exist", "string")));
                        break;
                    case ResponseCodeConstant.SendMsg.SMS_SEND_ERROR:
                        //短信发送失败
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_send_error", "string")));
                        break;
                    case ResponseCodeConstant.SendMsg.SMS_TYPE_ERROR:
                        //验证类型错误
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verify_type_error", "string")));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void run() {
        //NO OP
    }


    @Override
    public void onNextStepClicked() {
        phoneNum = view.getPhoneNum();
        if (!AppUtils.isValidPhone(phoneNum)) {
            view.showMessage(AppUtils.getString(AppUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
            return;
        }
        verificationCode = view.getVerificationCode();
        // Only emptiness is checked here; whether the code is right is decided by the server's
        // response when finishing.
        if (TextUtils.isEmpty(verificationCode)) {
            view.showMessage(AppUtils.getString(AppUtils.getResourceId("please_enter_verification_code", "string")));
            return;
        }
        view.showPwdStep();
    }

    @Override
    public void onFinishClicked() {
        String newPwd = view.getNewPwd();
        // Length is measured after trimming. For example, with a minimum of 6, " abc12 " trims to
        // 5 characters and is rejected.
        if (newPwd.length() < AppUtils.getInteger(AppUtils.getResourceId("pwd_min_length", "integer"))) {
            //密码长度不足
            view.showMessage(AppUtils.getString(AppUtils.getResourceId("pwd_length", "string")));
            return;
        }
        //重置密码
        String MD5Pwd = Md5Utils.md5(newPwd);
        // The server receives only the MD5 digest of the new password, together with the phone and
        // code stored at step one.
        api.recoverPwd(phoneNum, verificationCode, MD5Pwd, new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> jsonObjectResultContent) {
                handleResponse(jsonObjectResultContent);
            }

            @Override
            public void onError(Throwable e) {
                view.showMessage(AppUtils.getString(AppUtils.getResourceId("recover_pwd_fail", "string")));
            }

            @Override
            public void onComplete() {

            }

            private void handleResponse(ResultContent<JSONObject> response) {
                switch (response.getHead().getResponseCode()) {
                    // Success only shows a message; the screen is not closed or changed here.
                    case ResponseCodeConstant.SUCCESS:
                        //找回密码成功
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("recover_pwd_successs", "string")));
                        break;
                    case ResponseCodeConstant.Recover.VERIFICATION_CODE_EXPIRED:
                        //验证码过期
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_expired", "string")));
                        break;
                    case ResponseCodeConstant.Recover.PHONE_NO_EXIST:
                        //手机号码不存在
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("phone_num_no_exist", "string")));
                        break;
                    case ResponseCodeConstant.Recover.ALTER_PWD_FAIL:
                        //找回密码失败
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("recover_pwd_fail", "string")));
                        break;
                    case ResponseCodeConstant.Recover.VERIFICATION_CODE_ERROR:
                        //验证码错误
                        view.showMessage(AppUtils.getString(AppUtils.getResourceId("verification_code_error", "string")));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
