/*
 * Splits the password-reset screen into three roles. The presenter receives the three button
 * clicks. The view supplies the typed phone number, code and new password, and shows outcomes. The
 * api makes the network calls and reports through RxJava Observers.
 */
package com.talvemex.fqgamesdk.login.phone.recover;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.result.ResultContent;

import io.reactivex.Observer;

import org.json.JSONObject;

/**
 * 重置密码协议
 */

public interface RecoverPwdContract {

    interface RecoverPwdPresenter extends ActionCallback {
        void onSendCodeClicked();

        /**
         * 点击下一步
         */
        void onNextStepClicked();

        /**
         * The implementation submits the phone number and code stored by an earlier successful
         * onNextStepClicked.
         */
        void onFinishClicked();
    }

    interface RecoverPwdView extends ResultCallback<RecoverPwdPresenter> {

        String getVerificationCode();

        String getPhoneNum();

        String getNewPwd();

        void showMessage(String msg);

        void showPwdStep();

        void startCountDown();
    }


    interface RecoverPwdApi {

        void requestVerificationCode(String phoneNum, Observer<ResultContent<JSONObject>> callback);

        void recoverPwd(String phoneNum, String verificationCode, String newPwd, Observer<ResultContent<JSONObject>> callback);
    }
}
