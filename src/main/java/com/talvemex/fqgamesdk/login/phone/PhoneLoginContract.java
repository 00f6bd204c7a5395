/*
 * Ties together the phone-number entry step: the view supplies the number and can switch to the
 * register or login-again screen, the presenter reacts to the next button, and the check service
 * reports back through an RxJava Observer.
 */
package com.talvemex.fqgamesdk.login.phone;

import com.talvemex.fqgamesdk.base.ActionCallback;
import com.talvemex.fqgamesdk.base.ResultCallback;
import com.talvemex.fqgamesdk.bean.result.ResultCheckUserPhoneBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;

import io.reactivex.Observer;

public interface PhoneLoginContract {

    public interface View2 extends ResultCallback<Presenter> {

        void showToast(String msg);

        String getPhoneNumber();

        void showRegisterScreen(String phone);

        void showLoginAgainScreen(String phone);

    }

    public interface Presenter extends ActionCallback {
        void onNextClicked();
    }

    public interface PhoneCheckService {
        void checkUserPhone(String phone, Observer<ResultContent<ResultCheckUserPhoneBody>> observer);
    }

}
