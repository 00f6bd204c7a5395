/*
 * Runs the automatic sign-in screen. On creation it inflates a layout looked up by name, builds an
 * AutoLoginPresenter with a fresh AutoLoginModel, and runs it. The presenter then either asks this
 * activity to put the registration fragment in the content container, or logs in with the saved
 * account and afterwards calls hideLoading and closeView to finish the screen.
 */
package com.talvemex.fqgamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.login.register.RegisterFragment;
import com.talvemex.fqgamesdk.login.register.RegisterModel;
import com.talvemex.fqgamesdk.login.register.RegisterPresenterImpl;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.FragmentUtils;
import com.talvemex.fqgamesdk.view.LoggingInDialog;

public class AutoLoginActivity extends BaseActivity implements AutoLoginContract.View2 {

    private Handler handler = new Handler();

    private AutoLoginContract.Presenter presenter;

    private LoggingInDialog loggingInDialog;

    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            // 自动登录
            presenter.doAutoLogin();
        }
    };

    private boolean hasStarted = false;
    private boolean autoLoginDone = false;

    public static Intent newIntent(Activity activity) {
        Intent intent = new Intent(activity, AutoLoginActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_login", "layout"));
        startAutoLogin();
    }

    public void startAutoLogin() {
        AutoLoginContract.Model model = new AutoLoginModel();
        // The presenter's constructor calls setPresenter on this activity, which fills the
        // presenter field; without that, presenter.run() below would throw a NullPointerException.
        new AutoLoginPresenter(this, model);
        presenter.run();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void setPresenter(AutoLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoginPage() {
        // The registration page gets its own presenter and model here, and is swapped into the
        // view whose id is the resource named content_fl.
        RegisterFragment registerFragment = RegisterFragment.newInstance();
        RegisterModel model = new RegisterModel();
        new RegisterPresenterImpl(registerFragment, model);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), registerFragment, AppUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void hideLoading() {
        // Nothing in this class assigns the dialog, so the null check is what keeps this call
        // harmless when the presenter hides loading.
        if (loggingInDialog != null && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
    }

    @Override
    public void closeView() {
        // The presenter calls this after both success and failure, so the screen always ends once
        // a saved-account login answers.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
