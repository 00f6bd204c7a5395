/*
 * Shows the SDK's first login screen with visitor, own-account, LINE, Facebook and Google sign-in,
 * and forwards each choice or third-party token to the FirstLoginView held in the field named
 * presenter. Icon clicks go through onClick, which refuses all of them while the privacy checkbox
 * tag equals "unselected". Third-party SDK results come back through onActivityResult, which
 * routes them by request code to the Google helper, the Facebook CallbackManager or LINE result
 * parsing. The presenter in turn drives this fragment through the FirstLoginPresenter methods:
 * progress, switching to the account fragment and finishing the activity. setPresenter or
 * setListener must run before any click or result arrives, because presenter is used without a
 * null check.
 */
package com.talvemex.fqgamesdk.login.first;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.login.LoginActivity;
import com.talvemex.fqgamesdk.login.fqaccount.AccountLoginPresenter;
import com.talvemex.fqgamesdk.login.fqaccount.FqAccountApiImpl;
import com.talvemex.fqgamesdk.login.fqaccount.FqAccountRegisterOrLoginFragment;
import com.talvemex.fqgamesdk.login.google.GoogleLoginHelper;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.FragmentUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.funqueue.android.wyqdb.R;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

public class FirstLoginFragment extends BaseFragment implements View.OnClickListener, LoginContract.FirstLoginPresenter {
    private View visitorLoginIv;
    private ImageView fqAccountLoginIv;
    private ImageView lineLoginIv;
    private ProgressBar progressBar;
    private LoginButton facebookLoginButton;
    private LinearLayout facebookContainer;
    /**
     * Typed as FirstLoginView; it receives every login action and token and is assigned only in
     * setListener, which setPresenter calls.
     */
    private LoginContract.FirstLoginView presenter;
    private ImageView googleLoginIv;
    private ImageView privacyCheckbox;
    private TextView userPrivacyText;
    /**
     * Created in initViews and fed by onActivityResult for request code 64206; it is null until
     * onCreateView has run.
     */
    private CallbackManager callbackManager;
    

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids are resolved by name at runtime through AppUtils, so they must exist
        // under these exact names in the host app's resources.
        View view = inflater.inflate(AppUtils.getResourceId("fragment_first_login", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must hold focus in touch mode, or key events never reach the key listener
        // set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Back's key-up is consumed, so it does not reach the hosting activity while
                // this view has focus; Back's key-down and all other keys pass through.
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                }
                return false;
            }
        });

    }

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }
    
    private void initViews(View view) {

        visitorLoginIv = view.findViewById(AppUtils.getResourceId("visitor_login_iv", "id"));
        lineLoginIv = view.findViewById(AppUtils.getResourceId("line_login_iv", "id"));
        fqAccountLoginIv = view.findViewById(AppUtils.getResourceId("fq_account_login_iv", "id"));
        progressBar = view.findViewById(AppUtils.getResourceId("pb", "id"));
        facebookContainer = view.findViewById(AppUtils.getResourceId("linearlayout_fackbook", "id"));
        facebookLoginButton = view.findViewById(AppUtils.getResourceId("facebook_btn", "id"));
        // setFragment(this) makes the Facebook login result come back to this fragment's
        // onActivityResult, which is why that method forwards code 64206 to callbackManager.
        facebookLoginButton.setReadPermissions("email");
        facebookLoginButton.setFragment(this);
        googleLoginIv = view.findViewById(AppUtils.getResourceId("google_login_iv", "id"));

        lineLoginIv.setOnClickListener(this);
        visitorLoginIv.setOnClickListener(this);
        facebookContainer.setOnClickListener(this);
        fqAccountLoginIv.setOnClickListener(this);
        googleLoginIv.setOnClickListener(this);
        Button closeBtn = view.findViewById(AppUtils.getResourceId("fq_game_switch_account_close", "id"));
        // The close button appears only when LoginActivity's static isSwitchAccount flag is set.
        if (LoginActivity.isSwitchAccount) {
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            closeBtn.setVisibility(View.GONE);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports ACCOUNT_LOGIN_DIALOG_CLOSE as a failure to the game's login
                // callback if one is registered, then finishes the host activity either way.
                if(FacebookSdkHelper.loginCallback !=null){
                    FacebookSdkHelper.loginCallback.onFail(FqGame.ACCOUNT_LOGIN_DIALOG_CLOSE);
                }
              finishActivity();
            }
        });

        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Not a FacebookCallback method; onSuccess delegates here, and the user id, token and
            // application id all come from the result's access token.
            public void handleLoginResult(LoginResult result) {
                LogUtils.error("FQSDK_LOG", " here is facebook login success");
                String userId = result.getAccessToken().getUserId();
                String token = result.getAccessToken().getToken();
                String applicationId = result.getAccessToken().getApplicationId();
                LogUtils.error("FQSDK_LOG", " facebook userid is " + userId);
                // presenter must already be set through setPresenter, or this throws.
                presenter.onFacebookLoginSuccess(userId, token, applicationId);
            }


            // Cancel and error are only logged; neither the presenter nor the game's login
            // callback is told.
            @Override
            public void onCancel() {
                LogUtils.error("FQSDK_LOG", "facebook login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.error("FQSDK_LOG", "facebook login error:" + error.toString());
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }
        });
        // 创建隐私协议控件
        privacyCheckbox = view.findViewById(AppUtils.getResourceId("iv_checkbox", "id"));
        userPrivacyText = view.findViewById(AppUtils.getResourceId("user_privacy", "id"));

        privacyCheckbox.setOnClickListener(v -> {
            // The tag is the consent flag that onClick reads; this handler toggles it between
            // "selected" and "unselected" and swaps the image to match, and any tag other than
            // "selected" becomes "selected".
            if (privacyCheckbox.getTag().equals("selected")) {
                privacyCheckbox.setImageResource(R.drawable.iv_checkbox_unselected);
                privacyCheckbox.setTag("unselected");
            } else {
                privacyCheckbox.setImageResource(R.drawable.iv_checkbox_selected);
                privacyCheckbox.setTag("selected");
            }
        });

        userPrivacyText.setOnClickListener(v -> {
            // Opens the UserPrivacy activity, which shows the agreement page.
            startActivity(new Intent(getActivity(),UserPrivacy.class));
        });

        // The Google helper is initialised with this context before googleLogin can be reached.
        GoogleLoginHelper.getInstance().init(getContext());

    }

    public void setListener(LoginContract.FirstLoginView listener) {
        this.presenter = listener;
    }

    @Override
    public void showAccountLogin(boolean goToLogin) {
        // The boolean is stored under a key read from a string resource, so the account fragment
        // must read it with the same key; the AccountLoginPresenter is built with the fragment and
        // a new FqAccountApiImpl but is not kept here.
        FqAccountRegisterOrLoginFragment fragment = FqAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppUtils.getString(AppUtils.getResourceId("key_is_login_view", "string")), goToLogin);
        fragment.setArguments(bundle);
        FqAccountApiImpl accountApi = new FqAccountApiImpl();
        new AccountLoginPresenter(fragment, accountApi);
        // Replaces this fragment in the content_fl container.
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, AppUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void onClick(View v) {

         // 检查用户是否已同意隐私政策
        if (privacyCheckbox.getTag().equals("unselected")) {
            ToastUtils.showMessage(AppUtils.getResourceId("please_agree_privacy_agreement","string")); // 提示用户
            return;
        }
        // The ids are resolved at runtime, so they are not constants and cannot be switch cases; a
        // click on any view not matched here does nothing.
        if (v.getId() == AppUtils.getResourceId("visitor_login_iv", "id")) {
            presenter.onVisitorClick();
        } else if (v.getId() == AppUtils.getResourceId("line_login_iv", "id")) {
            lineLogin();
        } else if (v.getId() == AppUtils.getResourceId("linearlayout_fackbook", "id")) {
            facebookLogin();
        } else if (v.getId() == AppUtils.getResourceId("google_login_iv", "id")) {
            googleLogin();
        } else if (v.getId() == AppUtils.getResourceId("fq_account_login_iv", "id")) {
            presenter.onFqAccountClick();
        }
    }

    private void googleLogin() {
        // On success the token goes to the presenter; on failure the game's login callback, if
        // set, receives the login_fail string.
        GoogleLoginHelper.getInstance().loginFromFragment(this, new GoogleLoginHelper.SignInCallback() {
            @Override
            public void onSuccess(String googleToken) {
                presenter.onGoogleTokenReceived(googleToken);
            }

            @Override
            public void onFailure(String msg) {
                if (FacebookSdkHelper.loginCallback != null) {
                    FacebookSdkHelper.loginCallback.onFail(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
                }
            }
        });
    }

    public void facebookLogin() {
        // Facebook login is started by simulating a click on the LoginButton, and its result
        // returns through callbackManager.
        facebookLoginButton.performClick();
    }

    public void lineLogin() {
        try {
            // The channel id comes from a string resource and only the PROFILE scope is asked for;
            // request code 3212 must match the LINE branch of onActivityResult.
            String lineChannelId = getString(AppUtils.getResourceId("line_channel_id", "string"));
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    getContext(),
                    lineChannelId,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
            startActivityForResult(loginIntent, 3212);
        } catch (Exception e) {
            // Any failure while building or starting the LINE intent is only logged, so the user
            // sees no response.
            LogUtils.error("ERROR", e.toString());
        }

    }

    @Override
    public void showProgress() {
        // progressBar is null until initViews has run, hence the guard here and in hideProgress.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 第三方登录结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code: 5630 to GoogleLoginHelper, 64206 to the Facebook callback
        // manager and 3212 to LINE. Any other code is ignored.
        if (requestCode == 5630) {
            GoogleLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64206) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 3212) {
            // The LINE result is read only after the request code matches, so other activities'
            // results never reach LineLoginApi.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // Profile fields are only logged; only the access token string is passed to
                    // the presenter.
                    LogUtils.error("FQSDK_LOG", " UserId:" + result.getLineProfile().getUserId());
                    LogUtils.error("FQSDK_LOG", " DisplayName:" + result.getLineProfile().getDisplayName());
                    LogUtils.error("FQSDK_LOG", " PictureUrl:" + result.getLineProfile().getPictureUrl());
                    presenter.onLineLoginSuccess(result.getLineCredential().getAccessToken().getTokenString());
                    break;
                case CANCEL:
                    LogUtils.error("FQSDK_LOG", "LINE Login Canceled by user.");
                    break;
                // Any response code other than SUCCESS or CANCEL counts as a failure and is only
                // logged; the presenter is not told.
                default:
                    LogUtils.error("FQSDK_LOG", "Login FAILED!");
                    LogUtils.error("FQSDK_LOG", result.getErrorData().toString());
            }
        }
    }

    @Override
    public void finishActivity() {
        // getActivity returns null when the fragment is detached, in which case nothing is
        // finished.
        if (getActivity() != null) {
            getActivity().finish();
        }

    }

    @Override
    public void setPresenter(LoginContract.FirstLoginView presenter) {
        // Both setPresenter and setListener assign the same field.
        this.setListener(presenter);
    }
}
