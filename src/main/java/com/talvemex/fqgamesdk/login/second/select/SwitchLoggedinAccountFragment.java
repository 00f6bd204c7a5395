/*
 * Shows one saved account, taken from the fragment arguments, with controls to log in with it,
 * pick another, or go to other login methods. Login is delayed: startLogin shows a progress
 * dialog, calls hide() and posts delayedLoginTask on handler. The dialog's switch button can
 * cancel that task before it fires. The presenter must be set through setPresenter before any tap,
 * since both the account list and the login go through it. onResume reworks touch and back-key
 * handling so outside touches close the popup and the back key-up is swallowed.
 */
package com.talvemex.fqgamesdk.login.second.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.login.LoginActivity;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.view.LoggingInDialog;

public class SwitchLoggedinAccountFragment extends BaseFragment implements View.OnClickListener, SwitchAccountView {

    private TextView titleView;
    private LinearLayout switchAccountLayout;
    private TextView accountText;
    private ImageView accountTypeIcon;
    private ImageView otherLoginIcon;
    private Button loginButton;
    /**
     * Only read, shown or dismissed in this class; while it is null, togglePopup asks the
     * presenter for the account list instead.
     */
    private PopupWindow accountPopup;
    /**
     * Null when the fragment has no arguments; the labels then keep their layout defaults and the
     * delayed login passes null to the presenter.
     */
    private AccountInfo accountInfo;
    private SwitchAccountContract.Presenter presenter;
    private LoggingInDialog loggingInDialog;

    @Override
    public void setPresenter(SwitchAccountContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key comes from a string resource, so the caller must store the account under
            // that same resource's value.
            this.accountInfo = bundle.getParcelable(AppUtils.getString(AppUtils.getResourceId("key_account_info", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(AppUtils.getResourceId("fragment_switch_loggedin_account", "layout"), container, false);
        view.setOnTouchListener(this);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText(AppUtils.getResourceId("login_game", "string"));
        showAccountInfo();
    }

    /**
     * 查找布局控件并设置监听
     * @param view 是根View
     */
    private void bindViews(View view) {
        this.titleView = view.findViewById(AppUtils.getResourceId("title_tv", "id"));
        this.switchAccountLayout = view.findViewById(AppUtils.getResourceId("switch_account_ll", "id"));
        this.accountText = view.findViewById(AppUtils.getResourceId("account_tv", "id"));
        this.accountTypeIcon = view.findViewById(AppUtils.getResourceId("account_type_icon_iv", "id"));
        this.otherLoginIcon = view.findViewById(AppUtils.getResourceId("other_login_way_iv", "id"));
        this.loginButton = view.findViewById(AppUtils.getResourceId("login_btn", "id"));
        switchAccountLayout.setOnClickListener(this);
        otherLoginIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppUtils.getResourceId("switch_account_ll", "id")) {
            togglePopup();
        } else if (v.getId() == AppUtils.getResourceId("other_login_way_iv", "id")) {
            // Opens LoginActivity and finishes the current activity, so this screen does not stay
            // beneath it.
            Intent intent = LoginActivity.newIntent(getActivity(), true);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else if (v.getId() == AppUtils.getResourceId("login_btn", "id")) {
            startLogin();
        }
    }

    /**
     * 显示当前选择的账号信息
     */
    private void showAccountInfo() {
        if (accountInfo != null) {
            accountText.setText(accountInfo.getAccount());
            String loginType = accountInfo.getLoginType();
            // Same mapping as AccountViewHolder.bind: visitor and account types get their own
            // icons, and any other value, null included, gets the phone icon.
            if (AppUtils.getString(AppUtils.getResourceId("login_type_visitor", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(AppUtils.getResourceId("iv_visitor_login_small", "drawable"));
            } else if (AppUtils.getString(AppUtils.getResourceId("login_type_fq_account", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(AppUtils.getResourceId("iv_fq_account_login_small", "drawable"));
            } else {
                accountTypeIcon.setImageResource(AppUtils.getResourceId("iv_phone_login_small", "drawable"));
            }
        }
    }

    /**
     * 显示或隐藏Popup弹窗
     */
    private void togglePopup() {
        if (accountPopup != null) {
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else {
                // The dimension resource is in pixels and the int cast truncates it, e.g. 12.7
                // becomes 12; it is the vertical offset below the switch row.
                accountPopup.showAsDropDown(switchAccountLayout, 0, (int) AppUtils.getDimension(AppUtils.getResourceId("popup_window_drop_distance", "dimen")));
            }
        } else {
            presenter.showAccountList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Touches on the first child of the activity's content frame close the popup; returning
        // false lets the touch go on to normal handling.
        FrameLayout frameLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        frameLayout.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup();
                return false;
            }
        });

        // Replaces the touch listener set in onCreateView with one that consumes nothing, so the
        // root no longer hands touches to BaseFragment's handler.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of the back key is consumed; its key-down and every other key
                // return false and continue on.
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    // 如果为返回键
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
    /**
     * 开始登陆
     */
    private void startLogin () {
        //弹出登录中的弹出框
        loggingInDialog = new LoggingInDialog(activity, new LoggingInDialog.OnSwitchAccountListener() {
            @Override
            public void onClick(LoggingInDialog dialog) {
                // Removing the pending task stops the login only if it has not run yet; after it
                // has run, removal has no effect.
                handler.removeCallbacks(delayedLoginTask);
                show();
            }
        });
        loggingInDialog.show();

        hide();
        //延迟一段时间后再执行登录
        handler.postDelayed(delayedLoginTask, AppUtils.getInteger(AppUtils.getResourceId("delayed_login_duration", "integer")));
    }
    /**
     * Built once with the fragment, so the instance that is posted is the same one removeCallbacks
     * later finds; it reads accountInfo when it runs, not when posted.
     */
    private Runnable delayedLoginTask = new Runnable() {
        @Override
        public void run() {
            presenter.loginWith(accountInfo);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes an open popup so it does not stay on screen after the fragment's views are gone.
        dismissPopup();
    }

    public void dismissPopup() {
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }
}
