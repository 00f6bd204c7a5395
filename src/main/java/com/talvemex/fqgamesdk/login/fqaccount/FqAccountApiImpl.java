/*
 * Handles the account API for the SDK's own account type. register and login each build a request
 * through ApiRequests, using a type string read from resources, and send it through the shared
 * RetrofitUtils instance with the caller's RxJava Observer as the receiver. saveAccount forwards
 * the fields of a successful login to AccountDao for local storage.
 */
package com.talvemex.fqgamesdk.login.fqaccount;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

public class FqAccountApiImpl implements FqAccountContract.AccountApi {
    @Override
    public void register(String account, String pwd, Observer<ResultContent<ResultRegisterBody>> handler) {
        // The account type comes from the register_type_fq_accunt string resource, and the fourth
        // request argument is passed as an empty string.
        RetrofitUtils.getInstance()
                .register(ApiRequests.getInstance().buildRegisterRequest(
                        account,
                        pwd,
                        AppUtils.getString(AppUtils.getResourceId("register_type_fq_accunt", "string")),
                        ""
                ), handler);
    }

    @Override
    public void login(String account, String pwd, Observer<ResultContent<ResultLoginBody>> handler) {

        // Login reads its own type resource, login_type_fq_account, so the register and login type
        // values can differ.
        RetrofitUtils.getInstance().login(
                ApiRequests.getInstance().buildLoginRequest(
                        account,
                        pwd,
                        AppUtils.getString(AppUtils.getResourceId("login_type_fq_account", "string"))
                ),
                handler);
    }

    @Override
    public void saveAccount(@NonNull String uid,
                            @NonNull String account,
                            @NonNull String pwd,
                            @NonNull String token,
                            @NonNull String loginType,
                            @NonNull String phone,
                            @NonNull boolean isWhiteList) {
        // Persistence is left entirely to AccountDao. The white-list flag is passed through
        // unchanged.
        AccountDao.saveAccount(uid, account, pwd, token, loginType, phone, isWhiteList);
    }
}
