/*
 * Wraps a database cursor so that the row it currently points at can be turned into an
 * AccountInfo, finding each column by its name in the account table.
 */
package com.talvemex.fqgamesdk.account;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.talvemex.fqgamesdk.bean.AccountInfo;

public class AccountCursor extends CursorWrapper {
    public AccountCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only the current row, so the caller must first move the cursor onto a valid row. If
     * reading is_whitelist throws, the value falls back to "false". A stored null also parses as
     * false, because Boolean.parseBoolean accepts only "true", in any case.
     */
    public AccountInfo readAccount() {
        String uid = getString(getColumnIndex("uid"));
        String account = getString(getColumnIndex("account"));
        String pwd = getString(getColumnIndex("pwd"));
        String token = getString(getColumnIndex("token"));
        String login_type = getString(getColumnIndex("login_type"));
        String phone = getString(getColumnIndex("phone"));
        long timestamp = getLong(getColumnIndex("timestamp"));
        String is_whitelist;
        try {
            is_whitelist = getString(getColumnIndex("is_whitelist"));
        } catch (Exception e) {
            is_whitelist = "false";
            e.printStackTrace();
        }
        boolean isWhiteListUser = Boolean.parseBoolean(is_whitelist);

        return new AccountInfo(uid, account, pwd, token, login_type, phone, timestamp, isWhiteListUser);
    }
}
