package com.talvemex.fqgamesdk.login.phone.bind;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.result.ResultContent;

import io.reactivex.Observer;

import org.json.JSONObject;

/**
 * MVP contract. The view receives its presenter through setPresenter, and the presenter reads input and
 * shows results only through the view.
 */
public interface BindPhoneContract {
    interface BindPhoneView extends ResultCallback<BindPhonePresenter> {
        void startCountDown();
        String getPhoneNumber();
        String getVerificationCode();
        void showToast(String msg);

        void finishView();
    }

    interface BindPhonePresenter extends ActionCallback {
        void requestCode();
        /**
         * The username is sent to the server together with the phone number and code.
         */
        void onBindPhoneClicked(@NonNull String username);
    }

    interface BindPhoneModel {
        /**
         * Both methods report results through the observer; the presenter reads the response code
         * in onNext.
         */
        void sendVerificationCode(String phone,Observer<ResultContent<JSONObject>> observer);
        void bindPhone(String username, String phoneNum,String verifyCode, Observer<ResultContent<JSONObject>> observer);
    }
}
