// Stand-in for the Facebook SDK's LoginManager (the Facebook SDK is not rebuilt here). A login
// starts the Intent ACTION_LOGIN for request code REQUEST_CODE; the login screen answers it with
// RESULT_OK and an Intent holding EXTRA_USER_ID and EXTRA_TOKEN (EXTRA_EXPIRES, epoch millis, is
// optional), with RESULT_CANCELED for a cancel, or with EXTRA_ERROR for a failure; a test answers
// it as a user would. The Facebook app id of the token is the one the SDK was given.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (resultCode == Activity.RESULT_CANCELED && error == null) {
                callback.onCancel();
            } else if (error != null || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
                callback.onError(new FacebookException(error != null ? error : "no access token in the login result"));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), FacebookSdk.getApplicationId(),
                        data.getStringExtra(EXTRA_USER_ID), data.getLongExtra(EXTRA_EXPIRES, Long.MAX_VALUE));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }

    /** Starts the login screen from the fragment when there is one, so the result reaches it. */
    public void logIn(Activity activity, Fragment fragment, List<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(activity.getPackageName())
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
