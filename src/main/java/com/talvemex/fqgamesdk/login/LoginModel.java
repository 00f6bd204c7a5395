/*
 * Gives the main sign-in the same local account store access as the automatic flow, plus two
 * network calls. checkToken sends a token-check request and loginWithPassword sends a login
 * request; ApiRequests builds each one, and RetrofitUtils delivers the result to the caller's
 * observer. The query methods open a new cursor on each call and close it before returning.
 */
package com.talvemex.fqgamesdk.login;

import android.database.Cursor;

import com.talvemex.fqgamesdk.account.AccountCursor;
import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.bean.result.ResultCheckTokenBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;

public class LoginModel implements LoginContract.Model{

    @Override
    public boolean hasNoSavedAccount() {
        Cursor c = AccountDao.queryAllAccounts();
        int count = c.getCount();
        c.close();
        // Zero rows is the only case that returns true; LoginPresenter.run also treats
        // switch-account mode as if nothing were stored.
        if (count > 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public AccountInfo getSavedAccount() {
        Cursor c = AccountDao.queryAllAccounts();
        AccountCursor accountCursor = new AccountCursor(c);
        // The result of moveToFirst is not checked, so callers need at least one stored row; with
        // several rows, the first in query order is returned.
        accountCursor.moveToFirst();
        AccountInfo accountInfo = accountCursor.readAccount();
        accountCursor.close();
        return accountInfo;
    }

    @Override
    public void saveAccount(AccountInfo accountInfo) {
        // The account's whole state, including password and whitelist flag, is written in one
        // call.
        AccountDao.saveAccount(accountInfo.getUid(), accountInfo.getAccount(), accountInfo.getPwd(),
                accountInfo.getToken(), accountInfo.getLoginType(), accountInfo.getPhone(), accountInfo.isWhiteList());
    }

    @Override
    public void checkToken(String token, Observer<ResultContent<ResultCheckTokenBody>> observer) {

        // The token-check result, success or error, reaches only the observer passed in.
        RetrofitUtils.getInstance().checkToken(ApiRequests.getInstance().buildCheckTokenRequest(token), observer);
    }

    @Override
    public void loginWithPassword(String account, String password, String loginType, Observer<ResultContent<ResultLoginBody>> observer) {

        RetrofitUtils.getInstance().login(ApiRequests.getInstance().buildLoginRequest(account, password, loginType), observer);
    }
}
