/*
 * Validates what the view holds, calls the model, and turns server response codes into toasts on
 * the view. Both actions first check the phone number with AppUtils.isValidPhone; binding also
 * needs a non-empty code. Network errors show a fixed failure message, and response codes without
 * a case show nothing. Only a successful bind closes the screen. The observers ignore onSubscribe
 * and onComplete, and no Disposable is kept.
 */
package com.talvemex.fqgamesdk.login.phone.bind;

import android.text.TextUtils;

import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class BindPhonePresenterImpl implements BindPhoneContract.BindPhonePresenter {

    private BindPhoneContract.BindPhoneView view;
    private BindPhoneContract.BindPhoneModel model;

    public BindPhonePresenterImpl(BindPhoneContract.BindPhoneView view, BindPhoneContract.BindPhoneModel model) {
        this.view = view;
        this.model = model;
        // This call is the view's only link to the presenter, so it must happen here, before any
        // click can reach the view.
        this.view.setPresenter(this);
    }

    /**
     * Required by ActionCallback; it does nothing in this presenter.
     */
    @Override
    public void run() {

    }

    @Override
    public void requestCode() {
        String phoneNum = view.getPhoneNumber();
        //先判断手机号合法性
        if (!AppUtils.isValidPhone(phoneNum)) {
            view.showToast(AppUtils.getString(
                    AppUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
            return;
        }
        // The countdown starts before the request is sent, so a failed send still leaves the
        // button locked until the timer ends.
        view.startCountDown();
        model.sendVerificationCode(phoneNum,new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> result) {
                handleResult(result);
            }

            @Override
            public void onError(Throwable e) {
                // A transport failure shows the same message as the SMS_SEND_ERROR response code.
                view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_send_error", "string")));
            }

            @Override
            public void onComplete() {

            }

            private void handleResult(ResultContent<JSONObject> result) {
                // A response code with no case here produces no toast, and the countdown keeps
                // running either way.
                switch (result.getHead().getResponseCode()) {
                    //成功
                    case ResponseCodeConstant.SUCCESS:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_sent", "string")));
                        break;
                    //验证码已存在
                    case ResponseCodeConstant.SendMsg.VERIFICATION_CODE_EXIST:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_exist","string")));
                        break;
                    //验证码发送错误
                    case ResponseCodeConstant.SendMsg.SMS_SEND_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_send_error","string")));
                        break;
                    //类型错误
                    case ResponseCodeConstant.SendMsg.SMS_TYPE_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verify_type_error","string")));
                        break;
                }
            }
        });
    }

    @Override
    public void onBindPhoneClicked(String username) {

        String phoneNum = view.getPhoneNumber();
        //先判断手机号合法性
        if (!AppUtils.isValidPhone(phoneNum)) {
            view.showToast(AppUtils.getString(AppUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
            return;
        }
        String verificationCode = view.getVerificationCode();
        // The code is checked only for being empty after trimming. Wrong or expired codes are
        // reported by the server's response codes below.
        if (TextUtils.isEmpty(verificationCode)) {
            view.showToast(AppUtils.getString(AppUtils.getResourceId("please_enter_verification_code", "string")));
            return;
        }
        model.bindPhone(username, phoneNum, verificationCode,new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<JSONObject> result) {
                handleResult(result);
            }

            @Override
            public void onError(Throwable e) {
                // Any transport failure shows the generic bind failure message, and the screen
                // stays open.
                view.showToast(AppUtils.getString(AppUtils.getResourceId("bind_phone_faild","string")));
            }

            @Override
            public void onComplete() {

            }

            private void handleResult(ResultContent<JSONObject> result) {
                switch (result.getHead().getResponseCode()) {
                    //成功
                    case ResponseCodeConstant.SUCCESS:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("bind_phone_succcess", "string")));
                        // Success is the only case that closes the host activity. Every other code
                        // leaves the screen open for another try.
                        view.finishView();
                        break;
                    //验证码已过期
                    case ResponseCodeConstant.BindPhone.VERIFICATION_CODE_EXPIRED:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_expired", "string")));
                        break;
                    //该手机号已绑定其他用户
                    case ResponseCodeConstant.BindPhone.PHONE_EXIST:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("phone_occupied", "string")));
                        break;
                    //验证码错误
                    case ResponseCodeConstant.BindPhone.VERIFICATION_CODE_ERROR:
                        view.showToast(AppUtils.getString(AppUtils.getResourceId("verification_code_error", "string")));
                        break;
                }
            }
        });
    }
}
