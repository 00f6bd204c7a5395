/*
 * Defines what the account switch screen asks of its presenter: list saved accounts and log in
 * with one.
 */
package com.talvemex.fqgamesdk.login.second.select;

import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.base.ActionCallback;

public interface SwitchAccountContract {
    interface Presenter extends ActionCallback {
        void showAccountList();
        void loginWith(AccountInfo info);
    }
}
