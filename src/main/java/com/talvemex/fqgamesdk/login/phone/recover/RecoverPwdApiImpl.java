/*
 * Sends the two network calls behind password reset: asking for an SMS code for a phone number,
 * and submitting the phone number, code and new password. Each method builds its request with
 * ApiRequests and passes it to RetrofitUtils, handing the caller's Observer straight through, so
 * results reach only that Observer.
 */
package com.talvemex.fqgamesdk.login.phone.recover;

import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

import org.json.JSONObject;

/**
 * 重置密码
 */

public class RecoverPwdApiImpl implements RecoverPwdContract.RecoverPwdApi {
    @Override
    public void requestVerificationCode(String phoneNum, Observer<ResultContent<JSONObject>> callback) {
        // Along with the phone number, the request carries a string resource looked up by name at
        // runtime.
        RetrofitUtils.getInstance().getVerificationCode(ApiRequests.getInstance().buildVerificationCodeRequest(phoneNum, AppUtils.getString(AppUtils.getResourceId("verification_code_forget_pwd", "string"))), callback);
    }

    @Override
    public void recoverPwd(final String phoneNum, final String verificationCode, final String newPwd, final Observer<ResultContent<JSONObject>> callback) {
        RetrofitUtils.getInstance().recoverPwd(ApiRequests.getInstance().buildRecoverPwdRequest(phoneNum, verificationCode, newPwd), callback);
    }
}
