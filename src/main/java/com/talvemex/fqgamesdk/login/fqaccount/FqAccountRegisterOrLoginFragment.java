/*
 * Shows the SDK's own account screen, which switches between a register tab and a login tab in one
 * layout. Arguments read in onCreate choose the starting tab and an optional account name, and
 * onActivityCreated applies them once the views exist. Submitting passes the current tab to the
 * presenter set through setPresenter, and getAccount, getPassword, the toast and the
 * logging-dialog methods are exposed for it. In login mode a drop-down popup lists
 * SdkConfig.userNames, and outside touches, the back key, the keyboard and popBack all close it.
 * showLoggingDialog schedules delayedLoginTask, which calls onLoginDelayed unless the dialog's
 * switch-account action cancels it first.
 */
package com.talvemex.fqgamesdk.login.fqaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvemex.fqgamesdk.ball.FloatBallLandscapeActivity;
import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.LoggingInDialog;
import com.talvemex.fqgamesdk.view.RecyclerViewDivider;

public class FqAccountRegisterOrLoginFragment extends BaseFragment
        implements View.OnClickListener, FqAccountContract.FqAccountView {

    private TextView registerTv;

    private TextView loginTv;

    private TextView forgetPwdTv;

    private Button submitBtn;

    private EditText accountEt;

    private EditText pwdEt;

    private ImageView dropDownIv;

    private LinearLayout accountLl;

    /**
     * Created on the first drop-down click and reused after that; null until then.
     */
    private PopupWindow accountPopup;
    private RecyclerView accountList;
    private AccountListAdapter adapter;

    /**
     * True while the login tab is active. Set from the arguments, by tab clicks, by popBack and by
     * onActivityResult, and read by submit, popBack and the delayed login.
     */
    private boolean isLoginView;

    /**
     * Account name from the arguments; in login mode it replaces the first saved name.
     */
    private String fqAccount;

    private FqAccountContract.FqAccountPresenter presenter;

    private LoggingInDialog loggingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the defaults stay: the register tab and no preset account.
        if (bundle != null) {
            isLoginView = bundle.getBoolean(AppUtils.getString(AppUtils.getResourceId("key_is_login_view", "string")));
            fqAccount = bundle.getString(AppUtils.getString(AppUtils.getResourceId("key_fq_account", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppUtils.getResourceId("fragment_fq_account_register_or_login", "layout"),
                container, false);

        view.setOnTouchListener(this);

        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity comes from BaseFragment. getChildAt(0) must return a view here, because it is
        // used without a check.
        FrameLayout contentLayout = activity
                .getWindow()
                .getDecorView()
                .findViewById(android.R.id.content);

        View contentChild = contentLayout.getChildAt(0);

        // Touching anywhere in the activity's content closes the account popup
        contentChild.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissAccountPopup();

                return false;
            }
        });

        // Replaces the listener set to this fragment in onCreateView with one that does nothing
        // and returns false.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });


        // The root view must hold focus to receive key events. The back key closes the popup on
        // release, and returning false leaves the key event unconsumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        dismissAccountPopup();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isLoginView) {
            // switchToLoginMode clears the field and may fill it from SdkConfig.userNames, so the argument
            // account is set after it and takes precedence.
            switchToLoginMode();
            if (!TextUtils.isEmpty(fqAccount)) {
                accountEt.setText(fqAccount);
            }
        } else {
            switchToRegisterMode();
        }
    }

    /**
     * No arguments are set, so the fragment opens on the register tab unless arguments are added
     * later.
     */
    public static FqAccountRegisterOrLoginFragment newInstance() {
        return new FqAccountRegisterOrLoginFragment();
    }

    private void initViews(View view) {
        registerTv = view.findViewById(AppUtils.getResourceId("tv_register_btn", "id"));
        loginTv = view.findViewById(AppUtils.getResourceId("tv_login_btn", "id"));
        forgetPwdTv = view.findViewById(AppUtils.getResourceId("forget_pwd_tv", "id"));
        submitBtn = view.findViewById(AppUtils.getResourceId("register_or_login_btn", "id"));
        accountEt = view.findViewById(AppUtils.getResourceId("fq_account_et", "id"));
        pwdEt = view.findViewById(AppUtils.getResourceId("pwd_et", "id"));
        dropDownIv = view.findViewById(AppUtils.getResourceId("drop_down_iv", "id"));
        accountLl = view.findViewById(AppUtils.getResourceId("account_ll", "id"));

        registerTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        dropDownIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Ids are looked up by name on each click, so this is an if-chain, since a switch needs
        // constant cases.
        if (viewId == AppUtils.getResourceId("tv_login_btn", "id")) {
            showLoginTab();
        } else if (viewId == AppUtils.getResourceId("tv_register_btn", "id")) {
            showRegisterTab();
        } else if (viewId == AppUtils.getResourceId("forget_pwd_tv", "id")) {
            // The forgot-password link starts FloatBallLandscapeActivity with isFloatBall false;
            // it does not open ForgetPwdFragment.
            openFloatBall();
        } else if (viewId == AppUtils.getResourceId("register_or_login_btn", "id")) {
            submit();
        } else if (viewId == AppUtils.getResourceId("drop_down_iv", "id")) {
            toggleAccountDropdown();
        }
    }

    private void showLoginTab() {
        isLoginView = true;
        switchToLoginMode();
    }

    private void showRegisterTab() {
        isLoginView = false;
        switchToRegisterMode();
    }

    /**
     * Both fields are always cleared first. The account field and the drop-down arrow are then
     * filled or shown only when SdkConfig.userNames has at least one entry.
     */
    private void switchToLoginMode() {
        accountEt.setText("");
        pwdEt.setText("");

        registerTv.setBackgroundResource(
                AppUtils.getResourceId("shape_ece4ec_top_start_radius_14dp", "drawable"));
        registerTv.setTextColor(
                AppUtils.getColor(AppUtils.getResourceId("black_text_color", "color")));

        loginTv.setBackgroundResource(
                AppUtils.getResourceId("shape_white_radius_14dp", "drawable"));
        loginTv.setTextColor(
                AppUtils.getColor(AppUtils.getResourceId("main_purple", "color")));

        // setText gets a resource id here, so the int overload loads it as a string resource.
        submitBtn.setText(AppUtils.getResourceId("login", "string"));

        // The arrow is only ever made visible here. With a null or empty list it keeps its current
        // visibility, such as GONE after switchToRegisterMode.
        if (null != SdkConfig.userNames && SdkConfig.userNames.size() > 0) {
            dropDownIv.setVisibility(View.VISIBLE);
            accountEt.setText(SdkConfig.userNames.get(0));
        }
    }

    private void switchToRegisterMode() {
        accountEt.setText("");
        pwdEt.setText("");

        registerTv.setBackgroundResource(
                AppUtils.getResourceId("shape_white_radius_14dp", "drawable"));
        registerTv.setTextColor(
                AppUtils.getColor(AppUtils.getResourceId("main_purple", "color")));

        loginTv.setBackgroundResource(
                AppUtils.getResourceId("shape_ece4ec_top_end_radius_14dp", "drawable"));
        loginTv.setTextColor(
                AppUtils.getColor(AppUtils.getResourceId("black_text_color", "color")));

        submitBtn.setText(AppUtils.getResourceId("register", "string"));
        // Hiding the arrow makes the drop-down unreachable while the register tab is shown.
        dropDownIv.setVisibility(View.GONE);
    }

    private void openFloatBall() {
        Intent intent = new Intent(activity, FloatBallLandscapeActivity.class);
        intent.putExtra("isFloatBall", false);
        activity.startActivity(intent);
    }

    private void submit() {
        presenter.onSubmit(isLoginView);
    }

    private void toggleAccountDropdown() {
        // An existing popup is reused rather than rebuilt, and it is shown below accountLl, offset
        // by the popup_window_drop_distance dimension.
        if (null != accountPopup) {
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else {
                accountPopup.showAsDropDown(accountLl,
                        0,
                        (int) AppUtils.getDimension(
                                AppUtils.getResourceId("popup_window_drop_distance", "dimen")
                        ));
            }
        } else {
            showAccountPopup();
        }

    }

    private void showAccountPopup() {
        // The adapter keeps a reference to SdkConfig.userNames, not a snapshot.
        adapter = new AccountListAdapter(SdkConfig.userNames, new AccountListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the same SdkConfig.userNames the adapter displays.
                accountEt.setText(SdkConfig.userNames.get(position));
                dismissAccountPopup();
            }
        });
        accountList = new RecyclerView(AppUtils.getContext());
        accountList.setBackgroundResource(
                AppUtils.getResourceId("shape_popup_window", "drawable")
        );

        accountList.setPadding(
                (int) AppUtils.getDimension(AppUtils.getResourceId("rv_padding", "dimen")),
                (int) AppUtils.getDimension(AppUtils.getResourceId("rv_padding", "dimen")),
                (int) AppUtils.getDimension(AppUtils.getResourceId("rv_padding", "dimen")),
                (int) AppUtils.getDimension(AppUtils.getResourceId("rv_padding", "dimen")));
        accountList.setLayoutManager(new LinearLayoutManager(AppUtils.getContext()));
        accountList.setAdapter(adapter);
        accountList.setItemAnimator(new DefaultItemAnimator());

        RecyclerViewDivider divider = new RecyclerViewDivider(1);
        divider.setSize(1);
        divider.setColor(0xffdddddd);
        accountList.addItemDecoration(divider);

        // Width comes from the right_common_width dimension, and height wraps the list. No
        // focusable or outside-touch setting is made here, so closing is done through
        // dismissAccountPopup.
        accountPopup = new PopupWindow(
                accountList,
                (int) AppUtils.getDimension(
                        AppUtils.getResourceId(
                                "right_common_width", "dimen"
                        )
                ),
                WindowManager.LayoutParams.WRAP_CONTENT
        );

        accountPopup.showAsDropDown(accountLl,
                0,
                (int) AppUtils.getDimension(
                        AppUtils.getResourceId("popup_window_drop_distance", "dimen")
                ));
    }

    private void dismissAccountPopup() {
        // Does nothing when the popup was never created or is already hidden, so every close path
        // can call it without checks.
        if (null != accountPopup && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    @Override
    public void setPresenter(FqAccountContract.FqAccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getAccount() {
        // Trimmed, so leading and trailing spaces never reach the caller, and an all-space entry
        // returns an empty string.
        return accountEt.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // The password is trimmed too, so spaces at either end are dropped before it is used.
        return pwdEt.getText().toString().trim();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showLoggingDialog() {
        // Each call creates a new dialog, and loggingDialog holds only the latest one. Its
        // switch-account action removes the pending delayedLoginTask before calling the inherited
        // show.
        loggingDialog = new LoggingInDialog(activity, new LoggingInDialog.OnSwitchAccountListener() {
            @Override
            public void onClick(LoggingInDialog loggingInDialog) {
                handler.removeCallbacks(delayedLoginTask);
                show();
            }
        });
        loggingDialog.show();

        hide();
        // The delay is the delayed_login_duration integer resource, in milliseconds as postDelayed
        // uses it.
        handler.postDelayed(delayedLoginTask,
                AppUtils.getInteger(AppUtils.getResourceId("delayed_login_duration", "integer")));
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void dismissLoggingDialog() {
        // This check covers a dialog that was never created or is already closed. show runs
        // either way.
        if (null != loggingDialog && loggingDialog.isShowing()) {
            loggingDialog.dismiss();
        }
        show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag changes only for request code 1 with RESULT_OK and non-null data; a missing
        // extra reads as false, meaning the register tab. No tab styling is changed here.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode && null != data) {
            isLoginView = data.getBooleanExtra(
                    AppUtils.getString(AppUtils.getResourceId("key_is_login_view", "string")),
                    false
            );
        }
    }

    @Override
    public void popBack() {
        // Back from the login tab moves to the register tab; back from the register tab uses
        // BaseFragment's popBack. The popup is closed in both cases.
        if (isLoginView) {
            isLoginView = false;
            switchToRegisterMode();
        } else {
            super.popBack();
        }
        dismissAccountPopup();
    }

    @Override
    public void onKeyboardShown() {
        dismissAccountPopup();
    }

    /**
     * The task reads isLoginView when it runs, not when it was posted, so switching tabs during
     * the delay changes the flag it passes. The same instance is posted and removed, which lets
     * removeCallbacks in the dialog listener cancel it.
     */
    private Runnable delayedLoginTask = new Runnable() {
        @Override
        public void run() {
            presenter.onLoginDelayed(isLoginView);
        }
    };
}
