/*
 * Shows the phone number entry screen, optionally prefilled from fragment arguments, and forwards
 * the next button to its presenter. When told where to go next, it builds the register or
 * login-again fragment and hands it the phone under the same argument key. It then creates that
 * screen's presenter with a fresh model and swaps the fragment into the content_fl container. The
 * other-login icon pops back to the previous screen.
 */
package com.talvemex.fqgamesdk.login.phone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.login.phone.again.PhoneLoginAgainFragment;
import com.talvemex.fqgamesdk.login.phone.again.PhoneLoginModel;
import com.talvemex.fqgamesdk.login.phone.again.PhoneLoginPresenter;
import com.talvemex.fqgamesdk.login.phone.register.PhoneRegisterFragment;
import com.talvemex.fqgamesdk.login.phone.register.PhoneRegisterModelImpl;
import com.talvemex.fqgamesdk.login.phone.register.PhoneRegisterPresenterImpl;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.FragmentUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener, PhoneLoginContract.View2 {

    /**
     * Set from outside through setPresenter; it must be set before the next button is tapped,
     * since onClick calls it without a null check.
     */
    private PhoneLoginContract.Presenter presenter;

    private TextView titleText;
    private EditText phoneInput;
    private Button nextButton;
    private ImageView otherLoginIcon;

    /**
     * Prefill value read from arguments in onCreate and copied into the input only in
     * onActivityCreated, once the views are bound.
     */
    private String phoneNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument key is the text of the key_phone_num resource, the same key this class
            // uses when passing the number on to the next screens.
            phoneNumber = bundle.getString(AppUtils.getString(AppUtils.getResourceId("key_phone_num", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                AppUtils.getResourceId("fragment_phone_login", "layout"),
                container, false
        );
        view.setOnTouchListener(this);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleText.setText(getString(AppUtils.getResourceId("phone_login", "string")));

        // An empty or missing argument leaves the input as the layout defines it.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }
    }

    public PhoneLoginFragment() {
    }

    public static PhoneLoginFragment newInstance() {
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        return fragment;
    }

    private void bindViews(View view) {
        titleText = view.findViewById(AppUtils.getResourceId("title_tv", "id"));
        phoneInput = view.findViewById(AppUtils.getResourceId("phone_num_et", "id"));
        nextButton = view.findViewById(AppUtils.getResourceId("next_step_btn", "id"));
        otherLoginIcon = view.findViewById(AppUtils.getResourceId("other_login_way_iv", "id"));

        nextButton.setOnClickListener(this);
        otherLoginIcon.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name at click time and must match the names used in
        // bindViews.
        if (v.getId() == AppUtils.getResourceId("next_step_btn", "id")) {
            presenter.onNextClicked();
        } else if (v.getId() == AppUtils.getResourceId("other_login_way_iv", "id")) {
            popBack();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public String getPhoneNumber() {
        // Trimmed so surrounding spaces never reach the presenter; an empty field gives an empty
        // string.
        return phoneInput.getText().toString().trim();
    }

    @Override
    public void setPresenter(PhoneLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRegisterScreen(String phone) {
        // The presenter created below is not stored here; it is only constructed with the new
        // fragment and its model before that fragment replaces this one.
        PhoneRegisterFragment registerFragment = PhoneRegisterFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(AppUtils.getString(AppUtils.getResourceId("key_phone_num", "string")), phone);
        registerFragment.setArguments(bundle);

        PhoneRegisterModelImpl registerModel = new PhoneRegisterModelImpl();
        new PhoneRegisterPresenterImpl(registerFragment, registerModel);

        FragmentUtils.replaceFragment(getFragmentManager(), registerFragment, AppUtils.getResourceId("content_fl", "id"));
    }

    @Override
    public void showLoginAgainScreen(String phone) {
        PhoneLoginAgainFragment loginAgainFragment = PhoneLoginAgainFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(AppUtils.getString(AppUtils.getResourceId("key_phone_num", "string")), phone);
        loginAgainFragment.setArguments(bundle);

        PhoneLoginModel loginModel = new PhoneLoginModel();
        // Argument order differs from the register screen: this presenter takes the model first
        // and the fragment second.
        new PhoneLoginPresenter(loginModel, loginAgainFragment);
        FragmentUtils.replaceFragment(getFragmentManager(), loginAgainFragment, AppUtils.getResourceId("content_fl", "id"));
    }
}
