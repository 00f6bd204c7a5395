/*
 * Runs the screen where a known phone number signs in again, either with a password or with an SMS
 * code. Clicks go to the presenter, which calls back into the view methods to switch modes, start
 * the resend countdown, read the typed credential and show progress. Logging in is deferred:
 * showLoggingInDialog hides the fragment and posts delayedLoginRunnable, and only that runnable
 * calls presenter.onLogin, so the dialog's switch-account button can still cancel it. The
 * isCounting and isPwdLogin fields are shared between the mode methods, the countdown and the
 * login path.
 */
package com.talvemex.fqgamesdk.login.phone.again;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.login.phone.recover.RecoverPwdApiImpl;
import com.talvemex.fqgamesdk.login.phone.recover.RecoverPwdFragment;
import com.talvemex.fqgamesdk.login.phone.recover.RecoverPwdPresenterImpl;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.FragmentUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.LoggingInDialog;

/**
 * 手机号再次登录的fragment，支持密码登录与验证码登录
 */

public class PhoneLoginAgainFragment extends BaseFragment implements View.OnClickListener
                                                                     , PhoneLoginAgainContract.LoginView {

    private TextView verificationCodeLoginTv;
    private TextView pwdLoginTv;
    private TextView phoneNumTv;

    private LinearLayout enterPwdLayout;
    private LinearLayout enterCodeLayout;

    private ImageView forgetPwdIcon;
    private View splitLineView;
    private ImageView showStatusIcon;
    private Button getCodeButton;
    private EditText verificationCodeEt;
    private EditText pwdEt;
    private Button loginButton;

    /**
     * Stays null until setPresenter runs; every click branch and delayedLoginRunnable dereference
     * it, so it must be set before the user can interact.
     */
    private PhoneLoginAgainContract.LoginPresenter presenter;

    /**
     * True from startCountDown until the timer's onFinish resets it; showVerificationCodeLoginMode
     * reads it to decide whether the split line reappears.
     */
    private boolean isCounting = false;
    /**
     * Written only by showPwdLoginMode and showVerificationCodeLoginMode; the login click and the
     * delayed runnable both pass its current value on.
     */
    private boolean isPwdLogin = true; //判断是否是密码登陆还是验证码登陆
    /**
     * Taken from the fragment arguments; it stays null when no arguments are given.
     */
    private String phoneNum;

    private LoggingInDialog loggingInDialog;

    /**
     * Kept as one field so handler.removeCallbacks can cancel this exact instance; it reads
     * phoneNum and isPwdLogin when it runs, not when it is posted.
     */
    private Runnable delayedLoginRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.onLogin(phoneNum, isPwdLogin);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The bundle key is itself a string resource looked up by name, the same key
            // navigateToRecoverPwd uses to pass the number on.
            phoneNum = arguments.getString(AppUtils.getString(AppUtils.getResourceId("key_phone_num", "string")));
        }

        View root = inflater.inflate(AppUtils.getResourceId("fragment_phone_login_again", "layout"), container, false);

        root.setOnTouchListener(this);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initViews has bound the views, and always starts in password mode, so
        // isPwdLogin is true after each creation.
        phoneNumTv.setText(AppUtils.getString(AppUtils.getResourceId("the_account_number_to_be_logged_in", "string")) + phoneNum);
        showPwdLoginMode();
    }

    private void initViews(View root) {
        verificationCodeLoginTv = root.findViewById(AppUtils.getResourceId("verification_code_login_tv", "id"));
        pwdLoginTv = root.findViewById(AppUtils.getResourceId("pwd_login_tv", "id"));
        phoneNumTv = root.findViewById(AppUtils.getResourceId("phone_num_tv", "id"));
        enterPwdLayout = root.findViewById(AppUtils.getResourceId("enter_pwd_ll", "id"));
        enterCodeLayout = root.findViewById(AppUtils.getResourceId("enter_verification_code_ll", "id"));
        forgetPwdIcon =root.findViewById(AppUtils.getResourceId("forget_pwd_iv", "id"));
        splitLineView = root.findViewById(AppUtils.getResourceId("split_line_view", "id"));
        showStatusIcon = root.findViewById(AppUtils.getResourceId("show_status_iv", "id"));
        getCodeButton = root.findViewById(AppUtils.getResourceId("get_verification_code_btn", "id"));
        verificationCodeEt = root.findViewById(AppUtils.getResourceId("verification_code_et", "id"));
        pwdEt = root.findViewById(AppUtils.getResourceId("pwd_et", "id"));
        loginButton = root.findViewById(AppUtils.getResourceId("login_btn", "id"));

        verificationCodeLoginTv.setOnClickListener(this);
        pwdLoginTv.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdIcon.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click; a view matching none of the branches does
        // nothing.
        if (v.getId() == AppUtils.getResourceId("verification_code_login_tv", "id")) {
            presenter.onVerificationCodeLoginSelected();
        } else if (v.getId() == AppUtils.getResourceId("pwd_login_tv", "id")) {
            presenter.onPwdLoginSelected();
        } else if (v.getId() == AppUtils.getResourceId("get_verification_code_btn", "id")) {
            presenter.onGetVerificationCode(phoneNum);
        } else if (v.getId() == AppUtils.getResourceId("login_btn", "id")) {
            presenter.onLoginClick(isPwdLogin);
        } else if (v.getId() == AppUtils.getResourceId("forget_pwd_iv", "id")) {
            navigateToRecoverPwd();
        }
    }

    public static PhoneLoginAgainFragment newInstance() {
        return new PhoneLoginAgainFragment();
    }

    private void navigateToRecoverPwd() {
        Bundle bundle = new Bundle();
        // The recovery screen receives the same number under the same key this fragment read it
        // from.
        bundle.putString(AppUtils.getString(AppUtils.getResourceId("key_phone_num", "string")), phoneNum);

        RecoverPwdFragment recoverPwdFragment = RecoverPwdFragment.newInstance();
        recoverPwdFragment.setArguments(bundle);

        RecoverPwdApiImpl recoverPwdApi = new RecoverPwdApiImpl();
        RecoverPwdPresenterImpl recoverPwdPresenter = new RecoverPwdPresenterImpl(recoverPwdFragment, recoverPwdApi);

        // The recovery fragment takes the place of this one in the content_fl container.
        FragmentUtils.replaceFragment(getFragmentManager(), recoverPwdFragment, AppUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void showLoggingInDialog() {
        // A new dialog is built on each call; its switch-account callback is the only place a
        // pending login is cancelled.
        loggingInDialog = new LoggingInDialog(activity, new LoggingInDialog.OnSwitchAccountListener() {
            @Override
            public void onClick(LoggingInDialog dialog) {
                // 切换账号
                handler.removeCallbacks(delayedLoginRunnable);
                // With the runnable removed before it fires, presenter.onLogin is never called for
                // this attempt, and the fragment is shown again.
                show();
            }
        });
        loggingInDialog.show();
        hide();
        // postDelayed takes milliseconds, so with a resource value of 2000 the login request
        // starts two seconds after the dialog appears, which is the window for switching accounts.
        handler.postDelayed(delayedLoginRunnable, AppUtils.getInteger(AppUtils.getResourceId("delayed_login_duration", "integer")));
    }

    @Override
    public void dismissLoggingInDialog() {
        // The guard lets this run before any dialog was created or after it already closed; show()
        // runs in every case.
        if (loggingInDialog != null && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
        show();
    }


    @Override
    public void setPresenter(PhoneLoginAgainContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getPwd() {
        // Trimming drops surrounding spaces, so an all-space entry comes back as an empty string.
        return pwdEt.getText().toString().trim();
    }

    @Override
    public String getVerificationCode() {
        // Trimmed the same way as getPwd.
        return verificationCodeEt.getText().toString().trim();
    }

    @Override
    public void closeActivity() {
        getActivity().finish();
    }

    @Override
    public void showMessage(String info) {
        ToastUtils.showToast(info);
    }

    @Override
    public void showPwdLoginMode() {
        isPwdLogin = true;

        verificationCodeLoginTv.setTextColor(AppUtils.getColor(AppUtils.getResourceId("grey_text_color", "color")));
        pwdLoginTv.setTextColor(AppUtils.getColor(AppUtils.getResourceId("green_text_color", "color")));
        showStatusIcon.setBackgroundResource(AppUtils.getResourceId("iv_pwd_login","drawable"));

        enterPwdLayout.setVisibility(View.VISIBLE);
        enterCodeLayout.setVisibility(View.GONE);
        forgetPwdIcon.setVisibility(View.VISIBLE);
        splitLineView.setVisibility(View.GONE);
    }

    @Override
    public void showVerificationCodeLoginMode() {
        isPwdLogin = false;

        verificationCodeLoginTv.setTextColor(AppUtils.getColor(AppUtils.getResourceId("green_text_color", "color")));
        pwdLoginTv.setTextColor(AppUtils.getColor(AppUtils.getResourceId("grey_text_color", "color")));
        showStatusIcon.setBackgroundResource(AppUtils.getResourceId("iv_verification_code_login","drawable"));

        enterCodeLayout.setVisibility(View.VISIBLE);
        enterPwdLayout.setVisibility(View.GONE);
        forgetPwdIcon.setVisibility(View.GONE);
        // In code mode the split line appears only while a countdown runs; password mode always
        // hides it.
        if (isCounting) {
            splitLineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startCountDown() {
        isCounting = true;
        splitLineView.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        // The button starts at the full count before the first tick replaces it.
        getCodeButton.setText(AppUtils.getInteger(AppUtils.getResourceId("sms_count_down", "integer")) + "");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // The width is saved before it is overridden, and the timer callbacks keep it so the reset
        // can restore the original size.
        int originalWidth = params.width;
        params.width = (int) AppUtils.getDimension(AppUtils.getResourceId("btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();

        // With a count of 60 the timer runs 60000 ms and ticks every 1000 ms; onTick divides the
        // remaining time by 1000 and truncates, so 59400 ms left shows 59.
        new CountDownTimer(AppUtils.getInteger(AppUtils.getResourceId("sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                // Once the count reaches zero the button becomes clickable again, so a new code
                // can be requested.
                resetCountDownButton(originalWidth);
            }
        }.start();
    }

    private void resetCountDownButton(int originalWidth) {
        // Clearing the flag means a later switch to code mode leaves the split line hidden.
        isCounting = false;
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        params.width = originalWidth;
        getCodeButton.setBackgroundColor(AppUtils.getColor(AppUtils.getResourceId("orange", "color")));
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();

        getCodeButton.setText(AppUtils.getString(AppUtils.getResourceId("get_verification_code", "string")));
        // Hidden here because the line only accompanies a running countdown.
        splitLineView.setVisibility(View.GONE);
    }

}
