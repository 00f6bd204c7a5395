/*
 * Saves login records to, and reads them from, the account table of the SQLite file that
 * AccountDbHelper opens. saveAccount looks up the uid first and updates the matching rows instead
 * of adding a new one. The query methods return open cursors, which AccountCursor can wrap; the
 * caller reads and closes them.
 */
package com.talvemex.fqgamesdk.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.utils.AppUtils;

import java.util.Date;

public class AccountDao {

    /**
     * 保存用户数据，如果uid已存在会直接覆盖
     *
     * @param uid          uid
     * @param account      账号
     * @param pwd          密码
     * @param token        token
     * @param login_type   登录类型
     * @param phone        手机号
     * @param is_whitelist 是否白名单用户
     */
    public static void saveAccount(@NonNull String uid, @NonNull String account,
                                   @NonNull String pwd, @NonNull String token,
                                   @NonNull String login_type, @NonNull String phone,
                                   @NonNull boolean is_whitelist) {
        // Every save stamps the current time, so an account that is saved again moves to the front
        // of the newest-first order in queryAllAccounts.
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("account", account);
        values.put("pwd", pwd);
        values.put("token", token);
        values.put("timestamp", new Date().getTime());
        values.put("login_type", login_type);
        values.put("phone", phone);
        // Stored as the text "true" or "false", the form that AccountCursor parses back with
        // Boolean.parseBoolean.
        values.put("is_whitelist", String.valueOf(is_whitelist));

        String whereClause = "uid = ?";
        String[] whereArgs = new String[]{uid};
        SQLiteDatabase db = new AccountDbHelper(AppUtils.getContext()).getWritableDatabase();
        // This query only checks whether any row has this uid. If several rows match, update
        // rewrites all of them.
        Cursor cursor = db.query("account", null, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() > 0) {
            // uid已存在，直接刷新
            db.update("account", values, whereClause, whereArgs);
        } else {
            db.insert("account", null, values);
        }
        cursor.close();
    }

    /**
     * Returns an open cursor over every column of the rows whose uid matches, or an empty cursor;
     * the caller owns it and must close it.
     */
    public static Cursor queryAccount(String uid) {
        SQLiteDatabase db = new AccountDbHelper(AppUtils.getContext()).getWritableDatabase();
        String whereClause = "uid = ?";
        String[] whereArgs = new String[]{uid};
        return db.query("account", null, whereClause, whereArgs, null, null, null);
    }

    /**
     * Lists every saved account, most recently saved first, ordered by the timestamp that
     * saveAccount refreshes on each call.
     */
    public static Cursor queryAllAccounts() {
        SQLiteDatabase db = new AccountDbHelper(AppUtils.getContext()).getWritableDatabase();
        String orderBy = "timestamp DESC";
        return db.query("account", null, null, null, null, null, orderBy);
    }
}
