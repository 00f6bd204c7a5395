/*
 * Stands in for the game that hosts the SDK, which is not part of this project: it starts the SDK
 * (FqGame.onCreate, FqGame.init and, once init succeeds, FqGame.login), logs what login hands it,
 * logs in again after a switch-account logout, and hands its onResume, onDestroy and
 * onActivityResult to FqGame.
 */
package com.funqueue.android.wyqdb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.result.SwitchAccountListener;
import com.talvemex.fqgamesdk.utils.LogUtils;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    private final IResult<LoginInfo> loginListener = new IResult<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo loginInfo) {
            LogUtils.info(TAG, "login: uid " + loginInfo.getUid() + ", token " + loginInfo.getToken()
                    + ", white list " + loginInfo.isWhiteList());
        }

        @Override
        public void onFail(String message) {
            LogUtils.error(TAG, "login failed: " + message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FqGame.onCreate(this);
        FqGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                FqGame.login(MainActivity.this, loginListener);
            }
        });
        FqGame.init(this, new IResult<String>() {
            @Override
            public void onSuccess(String message) {
                FqGame.login(MainActivity.this, loginListener);
            }

            @Override
            public void onFail(String message) {
                LogUtils.error(TAG, "init failed: " + message);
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
