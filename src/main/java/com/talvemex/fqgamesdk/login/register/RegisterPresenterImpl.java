/*
 * Drives visitor registration. The constructor links itself to the fragment through setPresenter,
 * so the fragment's later register call reaches the model. The server reply is dispatched by
 * response code: success calls AdjustUtils.onRegister, stores the token in SdkConfig, saves the
 * account with the visitor login type and tells the fragment to finish the login. Three known
 * error codes show matching messages, and a transport error shows the login_fail toast.
 */
package com.talvemex.fqgamesdk.login.register;

import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultRegisterBody;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.init.InitActivity;
import com.talvemex.fqgamesdk.result.ResponseCodeConstant;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RegisterPresenterImpl implements RegisterContract.RegisterView {
    private RegisterContract.RegisterPresenter view;
    private RegisterContract.RegisterCallback model;

    public RegisterPresenterImpl(RegisterContract.RegisterPresenter view, RegisterContract.RegisterCallback model) {
        this.view = view;
        this.model = model;
        // This registers the presenter with the view, so the presenter must be built before the
        // fragment's onActivityCreated runs.
        this.view.setPresenter(this);
    }


    @Override
    public void run() {

    }

    @Override
    public void register() {

        model.register(new Observer<ResultContent<ResultRegisterBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            public void handleResult(ResultContent<ResultRegisterBody> result) {

                // Any response code not listed below is ignored, and the user sees no message.
                switch (result.getHead().getResponseCode()) {
                    case ResponseCodeConstant.SUCCESS:
                        onRegisterSuccess(result.getBody());
                        if (result.getBody().isRegister()) {
                            if (InitActivity.sdkReady) {
                            }
                        }
                        break;
                    case ResponseCodeConstant.Register.REQUEST_PARAMS_ERROR:
                        view.showError(AppUtils.getString(AppUtils.getResourceId("request_params_error", "string")));
                        break;
                    case ResponseCodeConstant.Register.ACCOUNT_EXIST:
                        view.showError(AppUtils.getString(AppUtils.getResourceId("account_exist", "string")));
                        break;
                    case ResponseCodeConstant.Register.REGISTER_EXCEPTION:
                        view.showError(AppUtils.getString(AppUtils.getResourceId("register_exception", "string")));
                        break;

                }
            }

            @Override
            public void onError(Throwable e) {
                // A network or parsing failure shows the generic login_fail text rather than one
                // of the registration messages.
                ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("login_fail", "string")));
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ResultContent<ResultRegisterBody> result) {
                // Each reply is handled as soon as it arrives; onComplete does nothing.
                handleResult(result);
            }
        });

    }

    private void onRegisterSuccess(ResultRegisterBody body) {
        AdjustUtils.onRegister();
        // The token is stored globally before the account is saved, so it is set even if a later
        // step throws.
        SdkConfig.token = body.getToken();
        String username = body.getUserName();
        String password = body.getPwd();
        // The account is saved with the login_type_visitor string resource as its login type and
        // an empty phone number, and only then does the view finish the login.
        model.saveAccount(body.getUid(), username, password, body.getToken(), AppUtils.getString(AppUtils.getResourceId("login_type_visitor", "string")), "", body.isWhiteList());
        view.onLoginSuccess(body.getUid(), body.getToken(), body.getUserName(), body.isWhiteList());
    }
}
