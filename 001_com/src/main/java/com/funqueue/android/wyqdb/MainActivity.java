/*
 * Stands in for the game that hosts the SDK, which is not part of this project: it starts the SDK
 * (FqGame.onCreate, FqGame.init and, once init succeeds, FqGame.login) and hands its onResume,
 * onDestroy and onActivityResult to FqGame.
 */
package com.funqueue.android.wyqdb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.result.IResult;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FqGame.onCreate(this);
        FqGame.init(this, new IResult<String>() {
            @Override
            public void onSuccess(String message) {
                FqGame.login(MainActivity.this, new IResult<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                    }

                    @Override
                    public void onFail(String message) {
                    }
                });
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FqGame.onResume(this);
    }

    @Override
    protected void onDestroy() {
        FqGame.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FqGame.onActivityResult(this, requestCode, resultCode, data);
    }
}
