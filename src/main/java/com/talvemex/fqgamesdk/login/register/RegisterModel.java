/*
 * Data side of visitor registration: it sends the register request through RetrofitUtils and saves
 * the resulting account through AccountDao. Results reach the caller only through the Observer it
 * passes in.
 */
package com.talvemex.fqgamesdk.login.register;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

public class RegisterModel implements RegisterContract.RegisterCallback {

    @Override
    public void register(Observer<ResultContent<ResultRegisterBody>> observer) {
        // The request gets empty strings as its first, second and fourth arguments and the
        // register_type_visitor string resource as its third; the observer receives the server
        // reply.
        RetrofitUtils.getInstance().register(
                ApiRequests.getInstance().buildRegisterRequest(
                        "",
                        "",
                        AppUtils.
                                getString(
                                        AppUtils.getResourceId(
                                                "register_type_visitor",
                                                "string"
                                        )
                                )
                        ,
                        ""
                ),
                observer
                );
    }

    @Override
    public void saveAccount(@NonNull String uid, @NonNull String username, @NonNull String password, @NonNull String token, @NonNull String loginType, @NonNull String phoneNum, @NonNull boolean isWhiteList) {
        // Passes every field straight to AccountDao.saveAccount without checks.
        AccountDao.saveAccount(uid, username, password, token, loginType, phoneNum, isWhiteList);
    }
}
