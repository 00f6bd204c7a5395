/*
 * Sends the bind flow's two network requests through the RetrofitUtils instance. ApiRequests
 * builds each request body, and every result or error goes straight to the caller's observer.
 */
package com.talvemex.fqgamesdk.login.phone.bind;

import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

import org.json.JSONObject;

public class BindPhoneModelImpl implements BindPhoneContract.BindPhoneModel {

    @Override
    public void sendVerificationCode(String phone,Observer<ResultContent<JSONObject>> observer) {
        // Passes the verification_code_bind_phone string to buildVerificationCodeRequest alongside
        // the phone number.
        RetrofitUtils.getInstance()
                .getVerificationCode(ApiRequests.getInstance()
                        .buildVerificationCodeRequest(phone, AppUtils.getString(AppUtils.getResourceId("verification_code_bind_phone", "string"))), observer);
    }

    @Override
    public void bindPhone(String username, String phoneNum,String verifyCode, Observer<ResultContent<JSONObject>> observer) {
        // The builder takes phone, code, username, while this method takes username first; the
        // arguments are reordered here.
        RetrofitUtils.getInstance().bindPhone(ApiRequests.getInstance().buildBindPhoneRequest(phoneNum,verifyCode,username), observer
        );
    }
}
