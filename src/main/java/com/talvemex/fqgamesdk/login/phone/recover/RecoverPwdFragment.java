/*
 * Shows a two-step password-reset form in a single layout and forwards its three button clicks to
 * the presenter. Step one shows the phone and code fields with the next button; step two shows the
 * new-password field with the finish button. Switching steps only toggles which views are visible,
 * and the pwdStep flag records the current step. The presenter reads input back through the
 * trimmed getters, and it drives the screen through showPwdStep, startCountDown and showMessage.
 * The back key and popBack use that flag to go from step two to step one before the fragment is
 * removed.
 */
package com.talvemex.fqgamesdk.login.phone.recover;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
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

/**
 * 忘记密码fragment
 */

public class RecoverPwdFragment extends BaseFragment implements View.OnClickListener, RecoverPwdContract.RecoverPwdView {
    private TextView titleView;
    //第一步，输入手机号布局
    private LinearLayout phoneNumLayout;
    /**
     * Shown and hidden together with phoneNumLayout, since both belong to step one.
     */
    private LinearLayout verificationCodeLayout;
    //第二步，输入新密码布局
    private LinearLayout pwdLayout;
    private EditText phoneNumEdit;
    private EditText verificationCodeEdit;
    private Button nextStepButton;
    private Button verificationCodeButton;
    private View splitLineView;
    //第二步，输入新密码完成按钮与输入框
    private Button finishButton;
    private EditText newPwdEdit;

    /**
     * True while the phone-and-code step is shown and false while the new-password step is shown.
     * The back-key handler and popBack branch on it.
     */
    private boolean pwdStep;
    //参数传入的手机号，用于预输入
    private String phoneNum;


    /**
     * Assigned by the presenter's constructor through setPresenter. onClick dereferences it, so it
     * must be set before any button is pressed.
     */
    private RecoverPwdContract.RecoverPwdPresenter presenter;

    /**
     * Creates the fragment with no arguments. The phone prefill in onCreate therefore applies only
     * when a caller sets arguments itself.
     */
    public static RecoverPwdFragment newInstance() {
        return new RecoverPwdFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument key is itself a string resource, so the caller must store the number
            // under that same resource value.
            phoneNum = getArguments().getString(AppUtils.getString(AppUtils.getResourceId("key_phone_num", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(AppUtils.getResourceId("fragment_recover_pwd", "layout"), container, false);
        contentView.setOnTouchListener(this);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText(getString(AppUtils.getResourceId("recover_pwd", "string")));
        // Prefills only a non-empty number, leaving the field as inflated otherwise.
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNumEdit.setText(phoneNum);
        }
        // Always opens on step one. This runs after onCreateView, so the views it toggles are
        // already bound.
        showPhoneStep();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or its key listener
        // receives no back-key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-up handles each press once; the matching key-down falls
                // through unhandled.
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    // On step two (pwdStep false), back returns to step one and consumes the
                    // event. On step one it returns false, so the host handles back as usual.
                    if (KeyEvent.KEYCODE_BACK == keyCode && !pwdStep) {
                        showPhoneStep();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void bindViews(View contentView) {
        titleView = contentView.findViewById(AppUtils.getResourceId("title_tv", "id"));
        phoneNumLayout = contentView.findViewById(AppUtils.getResourceId("enter_phone_num_ll", "id"));
        verificationCodeLayout = contentView.findViewById(AppUtils.getResourceId("enter_verification_code_ll", "id"));
        pwdLayout = contentView.findViewById(AppUtils.getResourceId("enter_pwd_ll", "id"));
        finishButton = contentView.findViewById(AppUtils.getResourceId("finish_btn", "id"));
        phoneNumEdit = contentView.findViewById(AppUtils.getResourceId("phone_num_et", "id"));
        verificationCodeEdit = contentView.findViewById(AppUtils.getResourceId("verification_code_et", "id"));
        newPwdEdit = contentView.findViewById(AppUtils.getResourceId("new_pwd_et", "id"));
        verificationCodeButton = contentView.findViewById(AppUtils.getResourceId("get_verification_code_btn", "id"));
        splitLineView = contentView.findViewById(AppUtils.getResourceId("split_line_view", "id"));

        nextStepButton = contentView.findViewById(AppUtils.getResourceId("next_step_btn", "id"));
        nextStepButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        verificationCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime and are not compile-time constants, so they are
        // compared in an if-chain rather than a switch.
        if (v.getId() == AppUtils.getResourceId("next_step_btn", "id")) {
            presenter.onNextStepClicked();
        } else if (v.getId() == AppUtils.getResourceId("finish_btn", "id")) {
            presenter.onFinishClicked();
        } else if (v.getId() == AppUtils.getResourceId("get_verification_code_btn", "id")) {
            presenter.onSendCodeClicked();
        }
    }

    @Override
    public void popBack() {
        // On step one the fragment leaves the back stack; on step two it steps back to step one,
        // matching the back-key handler.
        if (pwdStep) {
            getFragmentManager().popBackStack();
        } else {
            showPhoneStep();
        }
    }

    @Override
    public String getVerificationCode() {
        // Trimmed, so a field holding only spaces yields an empty string.
        return verificationCodeEdit.getText().toString().trim();
    }

    @Override
    public String getPhoneNum() {
        return phoneNumEdit.getText().toString().trim();
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public String getNewPwd() {
        return newPwdEdit.getText().toString().trim();
    }

    @Override
    public void startCountDown() {
        // Puts the code button into a disabled countdown look, so it cannot be pressed again until
        // the timer finishes.
        splitLineView.setVisibility(View.VISIBLE);
        verificationCodeButton.setEnabled(false);
        verificationCodeButton.setTextColor(Color.BLACK);
        verificationCodeButton.setBackgroundColor(Color.WHITE);
        verificationCodeButton.setText(AppUtils.getInteger(AppUtils.getResourceId("sms_count_down", "integer")) + "");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) verificationCodeButton.getLayoutParams();
        // The width before the change is kept, and final, so the anonymous timer can pass it to
        // resetCodeButton and restore the button's size.
        final int originalWidth = params.width;
        params.width = (int) AppUtils.getDimension(AppUtils.getResourceId("btn_count_down_width", "dimen"));
        verificationCodeButton.requestLayout();
        // Total time is the configured seconds times 1000, ticking every second. For example, a
        // value of 60 gives 60000 ms with about 60 ticks.
        CountDownTimer timer = new CountDownTimer(AppUtils.getInteger(AppUtils.getResourceId("sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59950 ms remaining shows 59.
                verificationCodeButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                resetCodeButton(originalWidth);
            }
        };
        timer.start();
    }

    /**
     * Undoes startCountDown: it re-enables the button, restores the saved width and colours,
     * brings back the label and hides the split line.
     */
    private void resetCodeButton(int width) {
        verificationCodeButton.setEnabled(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) verificationCodeButton.getLayoutParams();
        params.width = width;
        verificationCodeButton.setBackgroundColor(AppUtils.getColor(AppUtils.getResourceId("orange", "color")));
        verificationCodeButton.setTextColor(Color.WHITE);
        verificationCodeButton.requestLayout();
        verificationCodeButton.setText(AppUtils.getString(AppUtils.getResourceId("get_verification_code", "string")));
        splitLineView.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(RecoverPwdContract.RecoverPwdPresenter presenter) {
        this.presenter = presenter;
    }

    private void showPhoneStep() {
        // Sets the flag to true for step one. The back key and popBack test this value.
        pwdStep = true;
        nextStepButton.setVisibility(View.VISIBLE);
        phoneNumLayout.setVisibility(View.VISIBLE);
        verificationCodeLayout.setVisibility(View.VISIBLE);

        finishButton.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
    }

    @Override
    public void showPwdStep() {
        pwdStep = false;
        nextStepButton.setVisibility(View.GONE);
        phoneNumLayout.setVisibility(View.GONE);
        verificationCodeLayout.setVisibility(View.GONE);

        finishButton.setVisibility(View.VISIBLE);
        pwdLayout.setVisibility(View.VISIBLE);
        // Clears any earlier typed password each time step two is entered.
        newPwdEdit.setText("");
    }
}
