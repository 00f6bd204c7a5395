/*
 * Creates and versions the SQLite file behind the account store. The column names must stay in
 * step with the ones AccountDao writes and AccountCursor reads.
 */
package com.talvemex.fqgamesdk.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "account.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * loses every saved account.
     */
    private static final int DB_VERSION = 2;

    public AccountDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account" +
                "( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid TEXT," +
                "account TEXT," +
                "pwd TEXT," +
                "token TEXT," +
                "login_type TEXT," +
                "phone TEXT," +
                "is_whitelist TEXT," +
                "timestamp INTEGER" +
                ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change wipes the table and rebuilds it empty; no rows are migrated.
        db.execSQL("drop table if exists account");
        this.onCreate(db);
    }
}
