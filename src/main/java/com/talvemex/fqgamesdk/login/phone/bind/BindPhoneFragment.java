/*
 * Collects a phone number and SMS code, and passes the two button clicks to the presenter. The
 * presenter reads the inputs back through getPhoneNumber and getVerificationCode, and drives the
 * screen through showToast, startCountDown and finishView. setPresenter must have run before the
 * first click, because onClick calls the presenter directly. The account from the arguments
 * supplies the username for binding. startCountDown locks and widens the get-code button for the
 * countdown, and resetGetCodeButton undoes every one of those changes. The back key's release is
 * consumed, and the back icon is hidden, so the screen can be left only through a successful bind.
 */
package com.talvemex.fqgamesdk.login.phone.bind;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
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
import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;

/**
 * Bind screen for a phone number and SMS code. The presenter arrives through setPresenter;
 * AskBindPhoneFragment creates the presenter right after creating this fragment.
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener,
        BindPhoneContract.BindPhoneView {

    private TextView titleTv;
    private Button getCodeBtn, finishBtn;
    private View splitLineView;
    private EditText phoneNumEt, verificationCodeEt;
    private ImageView backIv;

    /**
     * Assigned only through setPresenter, which BindPhonePresenterImpl's constructor calls.
     */
    private BindPhoneContract.BindPhonePresenter presenter;

    /**
     * Its getAccount value is sent as the username in the bind request, so it must be present in
     * the arguments by the time the finish button is clicked.
     */
    private AccountInfo accountInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountInfo = getArguments().getParcelable(
                    AppUtils.getString(
                            AppUtils.getResourceId("key_account_info", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppUtils.getResourceId("fragment_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);    //拦截点击事件
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        //消费返回键抬起事件，禁止返回
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing a resource id selects TextView.setText(int), which resolves the bind_phone
        // string rather than showing the number.
        titleTv.setText(AppUtils.getResourceId("bind_phone","string"));
        // The layout may not contain back_iv, so findViewById can return null. When present, it is
        // hidden to match the blocked back key.
        if (backIv != null) {
            backIv.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        titleTv = view.findViewById(AppUtils.getResourceId("title_tv", "id"));
        getCodeBtn = view.findViewById(AppUtils.getResourceId("get_verification_code_btn", "id"));
        finishBtn = view.findViewById(AppUtils.getResourceId("finish_btn", "id"));
        splitLineView = view.findViewById(AppUtils.getResourceId("split_line_view", "id"));
        phoneNumEt = view.findViewById(AppUtils.getResourceId("phone_num_et", "id"));
        verificationCodeEt = view.findViewById(AppUtils.getResourceId("verification_code_et", "id"));

        finishBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);

        backIv = view.findViewById(AppUtils.getResourceId("back_iv","id"));
    }

    @Override
    public void onClick(View view) {
        // All validation happens in the presenter. This only forwards the account name, or asks
        // for a code.
        if (view.getId() == AppUtils.getResourceId("finish_btn","id")) {
            //绑定手机
            presenter.onBindPhoneClicked(accountInfo.getAccount());
        } else if (view.getId() == AppUtils.getResourceId("get_verification_code_btn","id")) {
            //获取验证码
            presenter.requestCode();
        }
    }

    @Override
    public void finishView() {
        // Ends the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void setPresenter(BindPhoneContract.BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getPhoneNumber() {
        // Trimmed so that leading or trailing spaces neither fail validation nor get sent.
        return phoneNumEt.getText().toString().trim();
    }

    @Override
    public String getVerificationCode() {
        return verificationCodeEt.getText().toString().trim();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    @Override
    public void startCountDown() {
        // The split line is shown only while counting down; resetGetCodeButton hides it again.
        splitLineView.setVisibility(View.VISIBLE);

        getCodeBtn.setEnabled(false);
        getCodeBtn.setTextColor(Color.BLACK);
        getCodeBtn.setBackgroundColor(Color.WHITE);

        //宽度需修改LayoutParams后调用requestLayout才生效
        getCodeBtn.setText(AppUtils.getInteger(AppUtils.getResourceId("sms_count_down","integer")) + "");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeBtn.getLayoutParams();
        // Kept as final so the anonymous timer can restore it later. It may be a LayoutParams
        // constant such as WRAP_CONTENT rather than a pixel width.
        final int originalWidth = layoutParams.width;
        layoutParams.width = (int) AppUtils.getDimension(AppUtils.getResourceId("btn_count_down_width","dimen"));
        getCodeBtn.requestLayout();

        // With sms_count_down at 60 the timer runs for 60000 ms with a tick every 1000 ms. The
        // first tick arrives with just under 60000 ms left, and integer division (for example
        // 59990/1000 = 59) soon replaces the preset "60" with "59". The button stays disabled
        // until onFinish.
        new CountDownTimer(AppUtils.getInteger(AppUtils.getResourceId("sms_count_down","integer"))*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(millisUntilFinished/1000+"");
            }

            @Override
            public void onFinish() {
                // Restores the width captured before widening, not a value read from resources.
                resetGetCodeButton(originalWidth);
            }
        }.start();
    }

    /**
     * Reverses every change made in startCountDown: enabled state, width, orange background with
     * white text, the get_verification_code label and the hidden split line.
     */
    private void resetGetCodeButton(int width) {
        getCodeBtn.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeBtn.getLayoutParams();
        layoutParams.width = width;
        getCodeBtn.setBackgroundColor(AppUtils.getColor(AppUtils.getResourceId("orange","color")));
        getCodeBtn.setTextColor(Color.WHITE);
        // The width was changed in place on the existing LayoutParams, so this requestLayout is
        // what makes it take effect.
        getCodeBtn.requestLayout();
        getCodeBtn.setText(AppUtils.getString(AppUtils.getResourceId("get_verification_code","string")));
        splitLineView.setVisibility(View.GONE);
    }
}
