/*
 * Carries out the model side of phone verification-code login by handing each step to a shared
 * helper. ApiRequests builds the request bodies, RetrofitUtils sends them and delivers results to
 * the Observer the caller passes in, and AccountDao stores the session.
 */
package com.talvemex.fqgamesdk.login.phone.register;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

import org.json.JSONObject;

/**
 * 手机验证码登录
 */
public class PhoneRegisterModelImpl implements PhoneRegisterContract.PhoneRegisterModel {


    @Override
    public void sendVerificationCode(String phoneNumber, Observer<ResultContent<JSONObject>> observer) {
        // The purpose string from resources marks this code request as one for phone login; the
        // reply goes only to the given observer.
        RetrofitUtils.getInstance().getVerificationCode(ApiRequests.getInstance().buildVerificationCodeRequest(phoneNumber, AppUtils.getString(AppUtils.getResourceId("verification_code_phone_login", "string"))),observer);
    }

    @Override
    public void loginByCode(String phoneNumber, String verifyCode,Observer<ResultContent<ResultLoginBody>>observer) {
        // The login-type string from resources tells the request that verifyCode is an SMS code,
        // not a password.
        RetrofitUtils.getInstance().login(ApiRequests.getInstance().buildLoginRequest(phoneNumber, verifyCode, AppUtils.getString(AppUtils.getResourceId("login_type_phone_verification_code", "string"))),observer);
    }

    @Override
    public void saveLoginInfo(@NonNull String uid,
                              @NonNull String account,
                              @NonNull String pwd,
                              @NonNull String token,
                              @NonNull String loginType,
                              @NonNull String phone,
                              @NonNull boolean isWhiteList) {
        // Arguments pass through unchanged and in the same order, including pwd and the whitelist
        // flag.
        AccountDao.saveAccount(uid,account,pwd,token,loginType,phone,isWhiteList);
    }
}
