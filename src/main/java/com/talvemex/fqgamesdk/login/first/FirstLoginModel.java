/*
 * Turns the presenter's login actions into server requests and local storage. Each request method
 * builds a body with the ApiRequests singleton and hands it to the RetrofitUtils singleton with
 * the caller's Observer, so results come back only through that Observer. saveLogin writes the
 * account through AccountDao.
 */
package com.talvemex.fqgamesdk.login.first;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultGetNameList;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

public class FirstLoginModel implements LoginContract.LoginCallback {
    @Override
    public void registerVisitor(Observer<ResultContent<ResultRegisterBody>> observer) {
        // The visitor register type is read from a string resource, and the other three request
        // arguments are passed as empty strings.
        String regType = AppUtils.getString(AppUtils.getResourceId("register_type_visitor", "string"));
        RetrofitUtils.getInstance().register(ApiRequests.getInstance().buildRegisterRequest("","",regType,""),observer);
    }

    @Override
    public void saveLogin(@NonNull String uid, @NonNull String userName, @NonNull String pwd, @NonNull String token, @NonNull String loginType, @NonNull String phone, @NonNull boolean isWhiteList) {
        AccountDao.saveAccount(uid, userName, pwd, token, loginType, phone,isWhiteList);
    }


    @Override
    public void getNameList(Observer<ResultContent<ResultGetNameList>> observer) {
        RetrofitUtils.getInstance().getNameList(ApiRequests.getInstance().buildGetNameListRequest(),observer);
    }

    @Override
    public void loginWithFacebook(String userId, String token, String applicationId, Observer<ResultContent<ResultLoginBody>> observer) {
        // The fourth request argument is fixed at "0" for every Facebook login.
        RetrofitUtils.getInstance().faceBookLogin(ApiRequests.getInstance().buildFaceBookLoginRequest(userId,token,applicationId,"0"),observer);
    }

    @Override
    public void loginWithGoogle(String accessToken, Observer<ResultContent<ResultLoginBody>> observer) {
        // Google sends only the access token. It uses the same third-party token builder that the
        // presenter's Line login uses.
        RetrofitUtils.getInstance().googleLogin(ApiRequests.getInstance().buildThirdTokenLoginRequest(accessToken),observer);
    }


}
