// Stand-in for the Facebook SDK's LoginButton (the Facebook SDK is not rebuilt here): a button
// that starts the Facebook login through LoginManager when clicked.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = Arrays.asList();
    private Fragment fragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every click calls logIn, even when someone is already logged in, unlike the SDK's
        // button, which then offers log out; a later setOnClickListener replaces this login
        // listener.
        super.setOnClickListener(v -> LoginManager.getInstance().logIn(activity(), fragment, permissions));
    }

    public void setReadPermissions(String... permissions) {
        setPermissions(permissions);
    }

    public void setPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private Activity activity() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
