/*
 * Shows a screen offering two other ways to log in and, on a tap, swaps itself out for the chosen
 * login screen. Views are found in onCreateView and the title is set in onActivityCreated, so
 * bindViews must run first. Each choice builds a new login fragment, a matching API object and a
 * presenter that receives both. It then replaces whatever sits in the content_fl container with
 * that fragment. The presenter reference is not kept here, so any link between it and the fragment
 * depends on the presenter's own constructor.
 */
package com.talvemex.fqgamesdk.login.second.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.login.fqaccount.AccountLoginPresenter;
import com.talvemex.fqgamesdk.login.fqaccount.FqAccountApiImpl;
import com.talvemex.fqgamesdk.login.fqaccount.FqAccountRegisterOrLoginFragment;
import com.talvemex.fqgamesdk.login.phone.PhoneLoginFragment;
import com.talvemex.fqgamesdk.login.phone.PhoneLoginPresenter;
import com.talvemex.fqgamesdk.login.phone.RetrofitPhoneCheckService;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.FragmentUtils;

public class OtherLoginMethodFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleView;
    private ImageView phoneLoginIcon;
    private ImageView fqAccountLoginIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(AppUtils.getResourceId("fragment_other_login_method", "layout"), container, false);
        // The fragment is the root's touch listener, which compiles only because BaseFragment
        // implements View.OnTouchListener, so touch handling is whatever its onTouch does.
        view.setOnTouchListener(this);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText(AppUtils.getResourceId("please_select_the_login_method", "string"));
    }

    /**
     * 查找布局控件并设置监听
     * @param view 是根View
     */
    private void bindViews(View view) {
        this.titleView = view.findViewById(AppUtils.getResourceId("title_tv", "id"));
        this.phoneLoginIcon = view.findViewById(AppUtils.getResourceId("phone_login_iv", "id"));
        this.fqAccountLoginIcon = view.findViewById(AppUtils.getResourceId("fq_account_login_iv", "id"));
        phoneLoginIcon.setOnClickListener(this);
        fqAccountLoginIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name at run time, so a branch matches only if the layout uses the
        // same names as bindViews; a tap on any other view does nothing.
        if (v.getId() == AppUtils.getResourceId("phone_login_iv", "id")) {
            openPhoneLogin();
        } else if (v.getId() == AppUtils.getResourceId("fq_account_login_iv", "id")) {
            openFqAccountLogin();
        }
    }

    /**
     * 打开手机登陆方式
     */
    private void openPhoneLogin() {
        PhoneLoginFragment view = PhoneLoginFragment.newInstance();
        RetrofitPhoneCheckService api = new RetrofitPhoneCheckService();
        new PhoneLoginPresenter(view, api);
        FragmentUtils.replaceFragment(getFragmentManager(), view, AppUtils.getResourceId("content_fl", "id"));
    }

    /**
     * 打开账号登陆方式
     */
    private void openFqAccountLogin() {
        FqAccountRegisterOrLoginFragment view = FqAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // The flag's key is itself read from a string resource, so the receiving fragment must
        // read it under that resource's value; true is stored on every tap.
        bundle.putBoolean(AppUtils.getString(AppUtils.getResourceId("key_is_login_view", "string")), true);
        view.setArguments(bundle);
        FqAccountApiImpl api = new FqAccountApiImpl();
        new AccountLoginPresenter(view, api);
        FragmentUtils.replaceFragment(getFragmentManager(), view, AppUtils.getResourceId("content_fl", "id"));
    }
}
