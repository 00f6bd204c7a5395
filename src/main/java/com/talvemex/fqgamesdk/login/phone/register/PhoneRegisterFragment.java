/*
 * Shows the verification-code login page for a phone number handed in through fragment arguments,
 * and forwards button clicks to the presenter given through setPresenter. The presenter drives the
 * page back through the view methods. startCountDown locks the get-code button for a
 * resource-defined number of seconds, and showLoading opens a dialog and schedules
 * login(phoneNumber) on the base class handler. The scheduled runnable is the shared state:
 * showLoading posts it and the dialog's switch-account action removes it. Views, texts and numbers
 * are all looked up by resource name through AppUtils.
 */
package com.talvemex.fqgamesdk.login.phone.register;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.LoggingInDialog;

/**
 * 手机快速注册
 */
public class PhoneRegisterFragment
        extends BaseFragment
        implements View.OnClickListener, PhoneRegisterContract.PhoneRegisterView {
    private TextView titleText;// 标题
    private TextView phoneText;// 手机号
    private EditText codeInput;// 验证码
    private View splitLine;
    private Button loginButton;
    private Button getCodeButton;// 获取验证码

    /**
     * Null until setPresenter runs; clicks and the delayed login call it without a check, so it
     * must be set before the page is used.
     */
    private PhoneRegisterContract.PhoneRegisterPresenter mPresenter;

    private LoggingInDialog loggingDialog;

    private String phoneNumber;// 上个页面传过来的参数

    /**
     * Posted by showLoading and removed by the switch-account action; it reads phoneNumber when it
     * runs, not when it is posted.
     */
    private Runnable delayedLoginRunnable = new Runnable() {
        @Override
        public void run() {
            mPresenter.login(phoneNumber);
        }
    };


    public static PhoneRegisterFragment newInstance() {
        return new PhoneRegisterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args != null){
            // The argument key is itself a string resource; with no arguments phoneNumber stays
            // null.
            phoneNumber = args.getString(AppUtils.getString(AppUtils.getResourceId("key_phone_num", "string")));
        }
        View view = inflater.inflate(AppUtils.getResourceId("fragment_phone_register", "layout"), container, false);
        // Touches on the root view go to the touch listener this fragment inherits from
        // BaseFragment.
        view.setOnTouchListener(this);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Texts are set here, after bindViews has filled the fields in onCreateView; the title
        // uses the resource-id overload of setText.
        titleText.setText(AppUtils.getResourceId("verification_login", "string"));
        phoneText.setText(AppUtils.getString(AppUtils.getResourceId("the_account_number_to_be_logged_in", "string"))+phoneNumber);
    }

    private void bindViews(View view) {
        titleText = view.findViewById(AppUtils.getResourceId("title_tv", "id"));
        phoneText = view.findViewById(AppUtils.getResourceId("phone_num_tv", "id"));
        getCodeButton = view.findViewById(AppUtils.getResourceId("get_verification_code_btn", "id"));
        splitLine = view.findViewById(AppUtils.getResourceId("split_line_view", "id"));
        loginButton = view.findViewById(AppUtils.getResourceId("login_btn", "id"));
        codeInput= view.findViewById(AppUtils.getResourceId("verification_code_et", "id"));
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 获取验证码
        if (v.getId() == AppUtils.getResourceId("get_verification_code_btn", "id")) {
            mPresenter.requestVerificationCode(phoneNumber);
            //登录
        } else if (v.getId() == AppUtils.getResourceId("login_btn", "id")) {
            mPresenter.submitLogin();
        }
    }

    @Override
    public void showLoading(){
        // Choosing to switch account cancels the pending delayed login, so no request goes out. It
        // then calls show() to pair the hide() below.
        loggingDialog = new LoggingInDialog(activity,new LoggingInDialog.OnSwitchAccountListener(){
            @Override
            public void onClick(LoggingInDialog dialog) {
                handler.removeCallbacks(delayedLoginRunnable);
                show();
            }
        });
        loggingDialog.show();
        hide();
        // The login request waits delayed_login_duration milliseconds, which is the window in
        // which the dialog's switch-account action can still cancel it.
        handler.postDelayed(delayedLoginRunnable,AppUtils.getInteger(AppUtils.getResourceId("delayed_login_duration", "integer")));
    }

    @Override
    public void hideLoading(){
        // hideLoading may run before any dialog exists or after it has closed, so both cases are
        // checked; show() below runs either way.
        if (loggingDialog != null && loggingDialog.isShowing()) {
            loggingDialog.dismiss();
        }
        show();
    }

    @Override
    public String getVerificationCode() {
        // Trimmed, so an empty or all-space field yields an empty string.
        return codeInput.getText().toString().trim();
    }


    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void closePage() {
        getActivity().finish();
    }


    @Override
    public void setPresenter(PhoneRegisterContract.PhoneRegisterPresenter presenter) {
        mPresenter= presenter;
    }

    @Override
    public void startCountDown() {
        splitLine.setVisibility(View.VISIBLE);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        // The full count is shown before the timer's first tick replaces it.
        getCodeButton.setText(AppUtils.getInteger(AppUtils.getResourceId("sms_count_down", "integer"))+"");

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        // Kept so resetGetCodeButton can restore the width once the countdown ends.
        int originalWidth = params.width;
        params.width = (int) AppUtils.getDimension(AppUtils.getResourceId("btn_count_down_width", "dimen"));
        getCodeButton.requestLayout();

        // Runs for sms_count_down seconds with one tick each second; a value of 60 gives 60000 ms
        // in total.
        new CountDownTimer(AppUtils.getInteger(AppUtils.getResourceId("sms_count_down", "integer"))*1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 59999 ms left shows 59.
                getCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            public void onFinish() {
               resetGetCodeButton(originalWidth);
            }
        }.start();
    }

    /**
     * Undoes each change startCountDown made; the background becomes the orange color resource,
     * whatever background the layout first had.
     */
    private void resetGetCodeButton(int originalWidth) {
        getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getCodeButton.getLayoutParams();
        params.width = originalWidth;
        getCodeButton.setBackgroundColor(AppUtils.getColor(AppUtils.getResourceId("orange", "color")));
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(AppUtils.getString(AppUtils.getResourceId("get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }
}
