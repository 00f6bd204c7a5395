/*
 * Screen shown during automatic visitor registration: once its activity is created it asks the
 * presenter to register, and it reports the outcome. On success it records the user name in
 * SdkConfig, passes a LoginInfo built from the uid, token and white-list flag to the game's login
 * callback when one is set, and finishes the host activity. Errors are shown as toasts.
 */
package com.talvemex.fqgamesdk.login.register;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;

public class RegisterFragment extends BaseFragment implements RegisterContract.RegisterPresenter {

    private RegisterContract.RegisterView presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                AppUtils.getResourceId(
                        "fragment_auto_register",
                        "layout"
                ), container, false);
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // backButton is inherited from BaseFragment and may be null; when present it is hidden on
        // this screen.
        if(backButton != null){
            backButton.setVisibility(View.GONE);
        }
        // setPresenter must have run first, as RegisterPresenterImpl's constructor does; otherwise
        // presenter is null here.
        presenter.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Back's key-up is consumed, so Back does not reach the activity while
                // registration runs and this view has focus.
                if( KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                }
                return false;
            }
        });
    }


    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void setPresenter(RegisterContract.RegisterView presenter) {
        // Called by the RegisterPresenterImpl constructor, which must happen before
        // onActivityCreated.
        this.presenter = presenter;
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void popBack() {

    }

    @Override
    public void onLoginSuccess(String uid, String token, String userName, boolean isWhiteList) {
        LoginInfo loginInfo = new LoginInfo(uid, token, isWhiteList);
        // SdkConfig.userName is updated only when a game callback is registered, but the activity
        // is finished in both cases.
        if (FacebookSdkHelper.loginCallback != null) {
            SdkConfig.userName = userName;
            FacebookSdkHelper.loginCallback.onSuccess(loginInfo);
        }
        getActivity().finish();

    }


}
