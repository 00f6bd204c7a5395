/*
 * Asks a user who has just logged in to bind a phone number, and offers three actions: bind now,
 * continue (which closes the host activity), or toggle "don't remind again". Account info arrives
 * in the fragment arguments under the key_account_info string and is passed on unchanged to
 * BindPhoneFragment, which replaces this fragment in the content_fl container along with a new
 * model and presenter. The toggle lives only in noRemindAgain. It is reset to off each time the
 * activity is created and written to PreferenceStore only in onDestroy. Views, ids and keys are
 * looked up by resource name through AppUtils.getResourceId.
 */
package com.talvemex.fqgamesdk.login.phone.bind;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.bean.AccountInfo;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.FragmentUtils;
import com.talvemex.fqgamesdk.utils.PreferenceStore;

/**
 * 提醒绑定手机界面的Fragment
 */

public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Written to PreferenceStore under key_no_remind_again when the fragment is destroyed, so
     * whatever value it holds at that moment is saved, whichever action led there.
     */
    private boolean noRemindAgain = false;

    private AccountInfo accountInfo;
    private ImageView noRemindAgainIv;
    private Button bindPhoneBtn, continueLoginBtn;
    private LinearLayout noRemindAgainLl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, accountInfo stays null and goToBindPhone hands that null on to
        // BindPhoneFragment.
        if (getArguments() != null) {
            accountInfo = getArguments().getParcelable(
                    AppUtils.getString(
                            AppUtils.getResourceId("key_account_info", "string")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppUtils.getResourceId("fragment_ask_bind_phone", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //默认不要记住，一直提醒自己
        noRemindAgain = false;
        // Runs after onCreateView, so noRemindAgainIv is already bound, and the icon is kept in
        // step with the flag just reset above.
        noRemindAgainIv.setImageResource(AppUtils.getResourceId("iv_unselected", "drawable"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for its key listener to get the back key.
        // Only the back key's ACTION_UP is consumed; the down event and all other keys return
        // false.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        //消费返回键抬起事件，禁止返回
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saved unconditionally, so an untouched toggle stores false and overwrites any earlier
        // true.
        PreferenceStore.getInstance().putBoolean(
                AppUtils.getString(
                        AppUtils.getResourceId("key_no_remind_again", "string")),
                noRemindAgain);
    }

    private void initViews(View view) {
        noRemindAgainIv = view.findViewById(AppUtils.getResourceId("no_remind_again_iv", "id"));
        bindPhoneBtn = view.findViewById(AppUtils.getResourceId("bind_phone_btn","id"));
        continueLoginBtn = view.findViewById(AppUtils.getResourceId("continue_login_btn", "id"));
        noRemindAgainLl = view.findViewById(AppUtils.getResourceId("no_remind_again_ll","id"));

        // The toggle responds to taps on the whole no_remind_again_ll row. The icon inside it has
        // no listener of its own.
        bindPhoneBtn.setOnClickListener(this);
        continueLoginBtn.setOnClickListener(this);
        noRemindAgainLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The ids come from runtime name lookups, not constants, so an if-chain is used instead of
        // a switch. Views that match none of the three ids are ignored.
        if (view.getId() == AppUtils.getResourceId("bind_phone_btn","id")) {
            //绑定手机
            goToBindPhone();
        } else if (view.getId() == AppUtils.getResourceId("continue_login_btn","id")) {
            //继续登录
            finishLogin();
        } else if (view.getId() == AppUtils.getResourceId("no_remind_again_ll","id")) {
            //不再提醒
            toggleRemindAgain();
        }
    }

    private void goToBindPhone() {
        BindPhoneFragment fragment = BindPhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(
                AppUtils.getString(
                        AppUtils.getResourceId("key_account_info", "string")),
                accountInfo);
        fragment.setArguments(bundle);
        BindPhoneContract.BindPhoneModel model = new BindPhoneModelImpl();
        // The presenter is not kept here. Its constructor hands itself to the fragment through
        // setPresenter, and the fragment holds the only reference.
        new BindPhonePresenterImpl(fragment, model);
        // The presenter is wired before the transaction, so the new fragment already has its
        // presenter when it first shows.
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, AppUtils.getResourceId("content_fl", "id"));
    }

    private void finishLogin() {
        // Closing the activity ends the flow, and the fragment's onDestroy then saves the toggle
        // state.
        getActivity().finish();
    }

    /**
     * Flips the flag and swaps the icon between iv_selected and iv_unselected, so a second tap
     * returns to the original state.
     */
    private void toggleRemindAgain() {
        if (noRemindAgain) {
            noRemindAgain = false;
            noRemindAgainIv.setImageResource(AppUtils.getResourceId("iv_unselected", "drawable"));
        } else {
            noRemindAgain = true;
            noRemindAgainIv.setImageResource(AppUtils.getResourceId("iv_selected", "drawable"));
        }
    }
}
