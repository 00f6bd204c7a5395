/*
 * Hosts the main sign-in screen and swaps fragments into the content_fl container as
 * LoginPresenter directs. onCreate builds the presenter with a new LoginModel. When the presenter
 * chooses a saved-account login, showLoggingIn shows a dialog and schedules loginWithSavedAccount
 * after a delay read from an integer resource. The dialog's switch button cancels that and calls
 * resumeLastSession instead. The static isSwitchAccount, copied from the launching intent, makes
 * the presenter go straight to the login page. The other view methods show the phone, account or
 * bind-phone page, passing the data each needs as fragment arguments, or finish the screen.
 */
package com.talvemex.fqgamesdk.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.login.first.FirstLoginFragment;
import com.talvemex.fqgamesdk.login.first.FirstLoginModel;
import com.talvemex.fqgamesdk.login.first.FirstLoginPresenter;
import com.talvemex.fqgamesdk.login.fqaccount.AccountLoginPresenter;
import com.talvemex.fqgamesdk.login.fqaccount.FqAccountApiImpl;
import com.talvemex.fqgamesdk.login.fqaccount.FqAccountRegisterOrLoginFragment;
import com.talvemex.fqgamesdk.login.phone.PhoneLoginFragment;
import com.talvemex.fqgamesdk.login.phone.PhoneLoginPresenter;
import com.talvemex.fqgamesdk.login.phone.RetrofitPhoneCheckService;
import com.talvemex.fqgamesdk.login.phone.bind.AskBindPhoneFragment;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.FragmentUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.LoggingInDialog;

public class LoginActivity extends BaseActivity implements LoginContract.View2 {

    private LoginContract.Presenter presenter;

    private Handler handler = new Handler();

    private LoggingInDialog loggingInDialog;

    /**
     * Runs the saved-account login once the delay ends; this same instance is passed to
     * removeCallbacks so the pending post can be cancelled.
     */
    private Runnable delayedLoginRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.loginWithSavedAccount();
        }
    };

    /**
     * Static, so LoginPresenter reads it directly and it outlives this instance; initPresenter
     * overwrites it from every launching intent, falling back to false when the extra is absent.
     */
    public static boolean isSwitchAccount = false;

    /**
     * Passing true makes the new screen open on the login page instead of logging in with the
     * saved account.
     */
    public static Intent newIntent(Activity activity, boolean isSwitchAccount) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isSwitchAccount", isSwitchAccount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_login", "layout"));
        initPresenter();
    }

    /**
     * Package-private and final so InitPresenterListener can call it; each call makes a new model
     * and presenter, replaces the old one through setPresenter, and runs it.
     */
    final void initPresenter() {
        isSwitchAccount = getIntent().getBooleanExtra("isSwitchAccount", false);
        LoginContract.Model model = new LoginModel();
        new LoginPresenter(this, model);
        presenter.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The only handling of a returned activity result is logging its request code, including
        // 9611 from requestOverlayPermission.
        LogUtils.info("FQ_SDK", "onActivityResult: " + requestCode);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoggingIn() {
        // Each call builds a new dialog and replaces the field, so hideLoggingIn only dismisses
        // the latest one.
        loggingInDialog = new LoggingInDialog(this, new LoggingInDialog.OnSwitchAccountListener() {
            @Override
            public void onClick(LoggingInDialog loggingInDialog) {
                // The pending login is removed first so it cannot also run; resumeLastSession then
                // reaches onLoginSuccess below, which relaunches this screen in switch-account
                // mode.
                handler.removeCallbacks(delayedLoginRunnable);
                presenter.resumeLastSession();
            }
        });
        loggingInDialog.show();
        // postDelayed takes milliseconds, so the integer resource is read as a delay in ms.
        handler.postDelayed(delayedLoginRunnable, AppUtils.getInteger(AppUtils.getResourceId("delayed_login_duration", "integer")));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtils.error("fq1", "onBackPressed");
    }

    @Override
    protected void onDestroy() {
        // A saved-account login still waiting does not run for a screen that is gone.
        handler.removeCallbacks(delayedLoginRunnable);
        super.onDestroy();
    }

    @Override
    public void showLoginPage() {
        FirstLoginFragment firstLoginFragment = FirstLoginFragment.newInstance();
        FirstLoginModel model = new FirstLoginModel();
        new FirstLoginPresenter(firstLoginFragment, model);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), firstLoginFragment, AppUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void showPhoneLogin(AccountInfo accountInfo) {
        hideLoggingIn();

        PhoneLoginFragment phoneLoginFragment = PhoneLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // The key is itself a string resource, so the fragment must read its argument with the
        // same resource.
        bundle.putString(AppUtils.getString(AppUtils.getResourceId("key_phone_num", "string")), accountInfo.getPhone());
        phoneLoginFragment.setArguments(bundle);

        RetrofitPhoneCheckService retrofitPhoneCheckService = new RetrofitPhoneCheckService();
        new PhoneLoginPresenter(phoneLoginFragment, retrofitPhoneCheckService);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), phoneLoginFragment, AppUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void showFqAccountLogin(AccountInfo accountInfo) {
        hideLoggingIn();

        FqAccountRegisterOrLoginFragment accountFragment = FqAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // The flag set to true asks the combined register-or-login fragment for its login form,
        // prefilled with the stored account name.
        bundle.putBoolean(AppUtils.getString(AppUtils.getResourceId("key_is_login_view", "string")), true);
        bundle.putString(AppUtils.getString(AppUtils.getResourceId("key_fq_account", "string")), accountInfo.getAccount());
        accountFragment.setArguments(bundle);

        FqAccountApiImpl accountApi = new FqAccountApiImpl();
        new AccountLoginPresenter(accountFragment, accountApi);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), accountFragment, AppUtils.getResourceId("content_fl", "id"));


    }

    @Override
    public void showAskBindPhone(AccountInfo accountInfo) {
        // No presenter is built for this page, and the presenter has already hidden the logging-in
        // dialog before calling it; the whole AccountInfo goes in as a Parcelable.
        AskBindPhoneFragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AppUtils.getString(AppUtils.getResourceId("key_account_info", "string")), accountInfo);
        askBindPhoneFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), askBindPhoneFragment, AppUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        // This does not complete a login. It starts a fresh LoginActivity in switch-account mode
        // and finishes this one, so the user lands on the login page. LoginPresenter calls it for
        // most failures and for resumeLastSession.
        startActivity(LoginActivity.newIntent(this,true));
        finish();
    }

    @Override
    public void showToast(String text) {
        ToastUtils.showToast(text);
    }

    @Override
    public void hideLoggingIn() {
        if (loggingInDialog != null && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
    }

    @Override
    public void closeView() {
        finish();
    }

    /**
     * On Android 8.0 and later the overlay settings page opens without a package URI. On 6.0 to
     * 7.1 the URI names this app's package. Below 6.0 nothing is started.
     */
    public void requestOverlayPermission() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O) {
            Intent overlayPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            startActivityForResult(overlayPermissionIntent, 9611);
        } else if (sdkVersion >= Build.VERSION_CODES.M) {
            Intent overlayPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);//这里需要设置一下应用的包名
            overlayPermissionIntent.setData(Uri.parse("package:" + this.getPackageName()));
            startActivityForResult(overlayPermissionIntent, 9611);
        }
    }
}
