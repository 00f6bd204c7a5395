/*
 * Drives the first login screen through Facebook, Google and Line logins, visitor registration and
 * a user-name check. Each action sends a request and handles the reply in its own anonymous
 * Observer. On a success code, the social logins copy uid, user name and token into static
 * SdkConfig fields and save the account. Every success path hands a LoginInfo to
 * FacebookSdkHelper.loginCallback when the game has set one, sends registration events for new
 * accounts, then finishes the view. Failures go to that callback's onFail, or to a toast for the
 * visitor path. onFqAccountClick caches the server's user-name list in SdkConfig.userNames and
 * tells the view whether any names exist.
 */
package com.talvemex.fqgamesdk.login.first;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultGetNameList;
import com.talvemex.fqgamesdk.bean.result.ResultLoginBody;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.ApiRequests;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.AppsFlyerHelper;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.GaldeliaHelper;
import com.talvemex.fqgamesdk.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * FB, Google 평범한 로그인과 방문로그인을 관리하는 presenter
 */
public class FirstLoginPresenter implements LoginContract.FirstLoginView {

    /**
     * The UI side passed first to the constructor; it receives this presenter through setPresenter
     * and is told to show loading, report names or finish.
     */
    private LoginContract.FirstLoginPresenter view;
    /**
     * Runs the requests and the visitor save for the visitor, Facebook, Google and name-list
     * paths. Line login does not use it.
     */
    private LoginContract.LoginCallback model;
    /**
     * Created once per presenter. The Facebook LoginManager delivers login results to the callback
     * registered against it.
     */
    private CallbackManager callbackManager;


    /**
     * setPresenter runs before anything else, so the view holds this presenter before any login
     * callback can fire.
     */
    public FirstLoginPresenter(LoginContract.FirstLoginPresenter view, LoginContract.LoginCallback model) {
        this.view = view;
        this.view.setPresenter(this);
        this.model = model;

        // An unexpired Facebook token left from an earlier session is logged out, so the old
        // session is not reused and a new Facebook sign-in is needed.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isFaceBookLogin = accessToken != null && !accessToken.isExpired();
        if (isFaceBookLogin) {
            LoginManager.getInstance().logOut();
        }
        // The manager has to exist before registerCallback, which binds the result listener to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleResult(loginResult);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
            }


            private void handleResult(LoginResult loginResult) {
            }
        });
    }

    @Override
    public void run() {


    }

    /**
     * FB에 의한 로그인을 진행하는 메쏘드
     */
    @Override
    public void onFacebookLoginSuccess(String userId, String accessToken, String applicationId) {
        // Runs after Facebook has signed the user in, with its user id, token and app id. The
        // server's reply arrives in onNext.
        model.loginWithFacebook(userId, accessToken, applicationId, new Observer<ResultContent<ResultLoginBody>>() {

            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.error("FQSDK_LOG", " FacebookLoginPresenter onsubscedibe " + d.toString());

            }

            private void handleLoginResponse(ResultContent<ResultLoginBody> value) {
                LogUtils.error("FQSDK_LOG", " FacebookPresenter onnext " + value.toString());
                ResultLoginBody body = value.getBody();
                LogUtils.error("FQSDK_LOG",
                        " getUserName " + body.getUserName() + " getUid " + body.getUid()
                                + " getPhone " + body.getPhone());
                // Only the SUCCESS code logs the user in. Any other code leaves SdkConfig and the
                // stored account untouched and reports login_fail to the game's callback.
                if (value.getHead().getResponseCode().equals(ResponseCodeConstant.SUCCESS)) {
                    ResultLoginBody loginBody = value.getBody();
                    // Facebook sets flags to 0 and saves loginType "0". Google and Line both use 1
                    // for each, so these two fields do not tell a Google account from a Line one.
                    SdkConfig.flags = 0;
                    SdkConfig.accountId = loginBody.getUid();
                    SdkConfig.userName = loginBody.getUserName();
                    SdkConfig.token = loginBody.getToken();
                    String pwd = loginBody.getPwd();
                    String username = loginBody.getUserName();
                    String uid = loginBody.getUid();
                    String token = loginBody.getToken();
                    String phone = loginBody.getPhone();
                    boolean isWhiteList = loginBody.isWhiteList();
                    String loginType = String.valueOf(0);
                    // The account is saved straight through AccountDao, the same store
                    // FirstLoginModel.saveLogin writes to. The save happens before the game is
                    // told of the login.
                    AccountDao.saveAccount(uid, username, pwd, token, loginType, phone, isWhiteList);

                    // uid and token are read back from SdkConfig, which was just set from this
                    // body, so they match the account saved above.
                    LoginInfo info = new LoginInfo(SdkConfig.accountId, SdkConfig.token, loginBody.isWhiteList());
                    if (FacebookSdkHelper.loginCallback != null) {
                        FacebookSdkHelper.loginCallback.onSuccess(info);
                    }
                    LogUtils.error("FQSDK_LOG", "FaceBookisRegister: " + loginBody.isRegister() + "   uid:" + loginBody.getUid());
                    // Registration events go to Adjust, AppsFlyer, GaldeliaHelper and Facebook
                    // only when the body's isRegister flag is set. Each event is tagged with the
                    // provider name.
                    if (value.getBody().isRegister()) {
                        AdjustUtils.onRegister();
                        AppsFlyerHelper.logRegisterEvent("FaceBook");
                        GaldeliaHelper.onRegister();
                        FacebookSdkHelper.logCompleteRegistration("FaceBook");

                    }
                    // The screen closes only on a success code. On failure or error it stays open.
                    view.finishActivity();
                } else {
                    AppUtils.getFormattedString(AppUtils.getResourceId("your_account_has_been_closed", "string"), SdkConfig.customerServiceQq, SdkConfig.customerServicePhone);
                    if (FacebookSdkHelper.loginCallback != null) {
                        FacebookSdkHelper.loginCallback.onFail(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network or parsing failures are logged and reported to the game as login_fail.
                // No account is saved and the screen stays open.
                LogUtils.error("FQSDK_LOG", " FirstLoginPresenter onerror");
                if (FacebookSdkHelper.loginCallback != null) {
                    FacebookSdkHelper.loginCallback.onFail(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {
                LogUtils.error("FQSDK_LOG", " FirstLoginPresenter oncomplete");
            }

            @Override
            public void onNext(ResultContent<ResultLoginBody> value) {
                handleLoginResponse(value);
            }
        });
    }

    /**
     * Google에 의한 로그인을 진행하는 메쏘드
     * @param accessToken       액세스토큰
     */
    @Override
    public void onGoogleTokenReceived(String accessToken) {
        // Handled the same way as the Facebook path. The differences are the flags and loginType
        // value of 1 and the "Google" event tag.
        model.loginWithGoogle(accessToken, new Observer<ResultContent<ResultLoginBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.error("FQSDK_LOG", "Google LoginPresenter onsubscedibe " + d.toString());
            }

            private void handleGoogleResponse(ResultContent<ResultLoginBody> value) {
                LogUtils.error("FQSDK_LOG", "Google Presenter onnext " + value.toString());
                if (value.getHead().getResponseCode().equals(ResponseCodeConstant.SUCCESS)) {
                    ResultLoginBody loginBody = value.getBody();
                    SdkConfig.flags = 0x01;
                    SdkConfig.accountId = loginBody.getUid();
                    SdkConfig.userName = loginBody.getUserName();
                    SdkConfig.token = loginBody.getToken();


                    String pwd = loginBody.getPwd();
                    String username = loginBody.getUserName();
                    String uid = loginBody.getUid();
                    String token = loginBody.getToken();
                    String phone = loginBody.getPhone();
                    boolean isWhiteList = loginBody.isWhiteList();
                    String loginType = String.valueOf(1);
                    AccountDao.saveAccount(uid, username, pwd, token, loginType, phone, isWhiteList);

                    LoginInfo info = new LoginInfo(SdkConfig.accountId, SdkConfig.token, loginBody.isWhiteList());
                    if (FacebookSdkHelper.loginCallback != null) {
                        FacebookSdkHelper.loginCallback.onSuccess(info);
                    }
                    LogUtils.error("FQSDK_LOG", "Google isRegister: " + loginBody.isRegister() + "   uid:" + loginBody.getUid());
                    if (value.getBody().isRegister()) {
                        AdjustUtils.onRegister();
                        AppsFlyerHelper.logRegisterEvent("Google");
                        GaldeliaHelper.onRegister();
                        FacebookSdkHelper.logCompleteRegistration("Google");
                    }
                    view.finishActivity();
                } else {
                    AppUtils.getFormattedString(AppUtils.getResourceId("your_account_has_been_closed", "string"), SdkConfig.customerServiceQq, SdkConfig.customerServicePhone);
                    if (FacebookSdkHelper.loginCallback != null) {
                        FacebookSdkHelper.loginCallback.onFail(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures are reported exactly as on the Facebook path.
                LogUtils.error("FQSDK_LOG", " Google FirstLoginPresenter onerror");
                if (FacebookSdkHelper.loginCallback != null) {
                    FacebookSdkHelper.loginCallback.onFail(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {
                LogUtils.error("FQSDK_LOG", "Google  FirstLoginPresenter oncomplete");
            }

            @Override
            public void onNext(ResultContent<ResultLoginBody> value) {
                handleGoogleResponse(value);
            }
        });
    }


    /**
     * Line에 의한 로그인을 진행하는 메쏘드
     * @param accessToken       액세스토큰
     */
    @Override
    public void onLineLoginSuccess(String accessToken) {
        // Line is the one login sent straight to RetrofitUtils instead of through model. Its
        // request is built from the access token alone, the same way as Google's.
        RetrofitUtils.getInstance().lineLogin(ApiRequests.getInstance().buildThirdTokenLoginRequest(accessToken), new Observer<ResultContent<ResultLoginBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.error("FQSDK_LOG", "Line LoginPresenter onsubscedibe " + d.toString());
            }

            private void handleLineResponse(ResultContent<ResultLoginBody> value) {
                LogUtils.error("FQSDK_LOG", "Line Presenter onnext " + value.toString());
                if (value.getHead().getResponseCode().equals(ResponseCodeConstant.SUCCESS)) {
                    ResultLoginBody loginBody = value.getBody();
                    // Line reuses Google's flags value 0x01 and loginType "1".
                    SdkConfig.flags = 0x01;
                    SdkConfig.accountId = loginBody.getUid();
                    SdkConfig.userName = loginBody.getUserName();
                    SdkConfig.token = loginBody.getToken();

                    String pwd = loginBody.getPwd();
                    String username = loginBody.getUserName();
                    String uid = loginBody.getUid();
                    String token = loginBody.getToken();
                    String phone = loginBody.getPhone();
                    boolean isWhiteList = loginBody.isWhiteList();
                    String loginType = String.valueOf(1);
                    AccountDao.saveAccount(uid, username, pwd, token, loginType, phone, isWhiteList);

                    LoginInfo info = new LoginInfo(SdkConfig.accountId, SdkConfig.token, loginBody.isWhiteList());
                    if (FacebookSdkHelper.loginCallback != null) {
                        FacebookSdkHelper.loginCallback.onSuccess(info);
                    }
                    LogUtils.error("FQSDK_LOG", "Google isRegister: " + loginBody.isRegister() + "   uid:" + loginBody.getUid());
                    if (value.getBody().isRegister()) {
                        AdjustUtils.onRegister();
                        AppsFlyerHelper.logRegisterEvent("Line");
                        GaldeliaHelper.onRegister();
                        FacebookSdkHelper.logCompleteRegistration("Line");
                    }
                    view.finishActivity();
                } else {
                    // A non-success code only reports login_fail to the game's callback.
                    // SdkConfig, the stored account and the screen are left as they were.
                    if (FacebookSdkHelper.loginCallback != null) {
                        FacebookSdkHelper.loginCallback.onFail(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.error("FQSDK_LOG", " Line FirstLoginPresenter onerror");
                if (FacebookSdkHelper.loginCallback != null) {
                    FacebookSdkHelper.loginCallback.onFail(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
                }
            }

            @Override
            public void onComplete() {
                LogUtils.error("FQSDK_LOG", "Line  FirstLoginPresenter oncomplete");
            }

            @Override
            public void onNext(ResultContent<ResultLoginBody> value) {
                handleLineResponse(value);
            }
        });
    }

    /**
     * 방문로그인을 진행하는 메쏘드
     */
    @Override
    public void onVisitorClick() {
        // Every path through onNext and onError calls hideProgress, including response codes that
        // no case matches.
        view.showProgress();
        // The server registers a visitor account. A successful reply carries the uid, user name,
        // password and token that become the current account.
        model.registerVisitor(new Observer<ResultContent<ResultRegisterBody>>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            /**
             * 서버에의 방문로그인요청에 의한 응답을 처리하는 메쏘드
             * @param value        요청에 의한 응답
             */
            private void handleVisitorResponse(ResultContent<ResultRegisterBody> value) {
                // Codes outside the four cases below pass through the switch silently, with no
                // toast and no save, and the screen stays open.
                view.hideProgress();
                String responseCode = value.getHead().getResponseCode();
                // A String switch compares with equals, so a null response code throws here
                // instead of reaching any case.
                switch (responseCode) {
                    case ResponseCodeConstant.SUCCESS:
                        ResultRegisterBody registerBody = value.getBody();
                        LogUtils.error("FQSDK_LOG", "VisitorRegister: " + registerBody.isRegister() + "  uid:" + registerBody.getUid());
                        // Registration events fire before the account is saved and before the
                        // game's callback runs.
                        if (registerBody.isRegister()) {
                            AdjustUtils.onRegister();
                            AppsFlyerHelper.logRegisterEvent("Visitor");
                            GaldeliaHelper.onRegister();
                            FacebookSdkHelper.logCompleteRegistration("Visitor");
                        }
                        saveVisitorLogin(registerBody);
                        break;
                    case ResponseCodeConstant.Register.REGISTER_EXCEPTION:
                        // Each failure code maps to its own string resource, which is shown as a
                        // toast. None of them reaches the game's loginCallback, unlike the social
                        // login failures.
                        ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("register_exception", "string")));
                        break;
                    case ResponseCodeConstant.Register.REQUEST_PARAMS_ERROR:
                        ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("request_params_error", "string")));
                        break;
                    case ResponseCodeConstant.Register.ACCOUNT_EXIST:
                        ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("account_exist", "string")));
                        break;
                }

            }

            @Override
            public void onError(Throwable e) {
                // Network or parsing failures show the generic login_fail toast. The game's
                // callback is not told.
                view.hideProgress();
                ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ResultContent<ResultRegisterBody> value) {
                handleVisitorResponse(value);
            }
        });

    }

    /**
     * Visitor로그인정보를 보관하는 메쏘드
     * @param body       등록응답의 body
     */
    private void saveVisitorLogin(ResultRegisterBody body) {
        // Only SdkConfig.token and userName are set on the visitor path. flags and
        // accountId keep whatever values they had before.
        SdkConfig.token = body.getToken();
        // Each value is copied from the register body, except phone, which is saved as an empty
        // string.
        String username = body.getUserName();
        String pwd = body.getPwd();
        String uid = body.getUid();
        String token = body.getToken();
        // The visitor loginType comes from a string resource, not from the "0" or "1" values the
        // social logins save.
        String loginType = AppUtils.getString(AppUtils.getResourceId("login_type_visitor", "string"));
        String phone = "";
        boolean isWhiteList = body.isWhiteList();
        // Saves through model.saveLogin, which forwards to AccountDao.saveAccount, the same store
        // the social logins write to directly.
        model.saveLogin(uid, username, pwd, token, loginType, phone, isWhiteList);
        // Built from the body, so the game receives this visitor's uid even though
        // SdkConfig.accountId is not updated.
        LoginInfo info = new LoginInfo(body.getUid(), body.getToken(), body.isWhiteList());
        if (FacebookSdkHelper.loginCallback != null) {
            // userName is updated only when the game has registered a login callback.
            SdkConfig.userName = body.getUserName();
            FacebookSdkHelper.loginCallback.onSuccess(info);
        }
        // The screen closes whether or not the game registered a callback.
        view.finishActivity();
    }

    /**
     * 서버로부터 userName리스트를 얻어 그 존재여부를 view에 알리는 메쏘드
     */
    @Override
    public void onFqAccountClick() {
        view.showProgress();
        // userNames caches the name list once it has been fetched. After that, calls answer from the
        // cache without a request, and an empty cached list keeps answering false.
        if (SdkConfig.userNames != null) {
            // Only the list's size decides the answer. For example, two cached names give true and
            // zero give false, with no request either way.
            if (SdkConfig.userNames.size() > 0)
                view.showAccountLogin(true);
            else
                view.showAccountLogin(false);

        } else {
            // Reached on the first call, or after an earlier failure left the cache null. The list
            // is fetched from the server.
            model.getNameList(new Observer<ResultContent<ResultGetNameList>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }


                private void handleNameListResponse(ResultContent<ResultGetNameList> value) {
                    if (ResponseCodeConstant.SUCCESS.equals(value.getHead().getResponseCode())) {
                        // The list is cached as soon as a success reply arrives, whatever its
                        // size.
                        SdkConfig.userNames = value.getBody().getUserNames();
                        if (SdkConfig.userNames.size() > 0)
                            view.showAccountLogin(true);
                        else
                            view.showAccountLogin(false);
                    } else {
                        // Failure codes and errors leave userNames null, so the next call asks the
                        // server again.
                        view.showAccountLogin(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Network errors are answered as false, the same as a failure code.
                    view.showAccountLogin(false);
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(ResultContent<ResultGetNameList> value) {
                    handleNameListResponse(value);
                }
            });
        }
    }
}
