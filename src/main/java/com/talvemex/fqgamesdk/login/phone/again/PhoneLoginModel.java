/*
 * Turns the phone re-login actions into network calls and local storage. Each request method
 * builds a JSON body with ApiRequests and hands it, together with the caller's Observer, to
 * RetrofitUtils, which delivers the result. saveLoginInfo writes the account through AccountDao.
 */
package com.talvemex.fqgamesdk.login.phone.again;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

import org.json.JSONObject;

/**
 * 手机号再次登录页面的model实现类
 */
public class PhoneLoginModel implements PhoneLoginAgainContract.LoginModel {

    @Override
    public void requestVerificationCode(String phoneNum, Observer<ResultContent<JSONObject>> observer) {
        // The second argument is the verification_code_phone_login string resource, looked up by
        // name, that tags the code request.
        String requestJson = ApiRequests.getInstance().
                buildVerificationCodeRequest(phoneNum, AppUtils.getString(AppUtils.getResourceId("verification_code_phone_login", "string")));

        RetrofitUtils.getInstance().getVerificationCode(requestJson, observer);
    }

    @Override
    public void login(String phoneNum, String pwd, String loginType, Observer<ResultContent<ResultLoginBody>> observer) {

        // loginType is forwarded unchanged, so the caller alone decides between password and code
        // login.
        String requestJson = ApiRequests.getInstance().
                buildLoginRequest(phoneNum, pwd, loginType);

        // Nothing here reads the response; success and failure both go only to the observer.
        RetrofitUtils.getInstance().login(requestJson, observer);
    }

    /**
     * All seven values are passed straight to AccountDao in the same order; nothing is checked or
     * changed here.
     */
    @Override
    public void saveLoginInfo(@NonNull String uid, @NonNull String account, @NonNull String pwd
                                    , @NonNull String token, @NonNull String type, @NonNull String phone
                                    , @NonNull boolean isWhiteList) {
        //游戏登陆记录存储位置
        AccountDao.saveAccount(uid, account, pwd, token, type, phone, isWhiteList);
    }
}
