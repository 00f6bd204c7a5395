/*
 * Shows the forgotten-password screen, which asks the user to contact customer service and has a
 * button that returns to login. onActivityCreated builds the message from two string resources
 * placed around either SdkConfig.customerServicePhone or SdkConfig.customerServiceQq, chosen by a
 * string resource flag, and colors the inserted contact red. The back button pops the fragment
 * back stack. When the fragment is destroyed, it passes a result straight to its target fragment
 * asking it to show the login view.
 */
package com.talvemex.fqgamesdk.login.fqaccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvemex.fqgamesdk.base.BaseFragment;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.utils.AppUtils;

public class ForgetPwdFragment extends BaseFragment
        implements View.OnClickListener {

    private TextView customerServiceTv;

    private Button backLoginBtn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppUtils.getResourceId("fragment_forget_pwd", "layout"),
                container, false);

        // This class implements only OnClickListener, so the touch listener passed here comes from
        // BaseFragment.
        view.setOnTouchListener(this);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        customerServiceTv = view.findViewById(AppUtils.getResourceId("please_call_customer_service_tv", "id"));
        backLoginBtn = view.findViewById(AppUtils.getResourceId("back_login", "id"));

        backLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String showCustomerService =
                AppUtils.getString(AppUtils.getResourceId("is_show_customer_service_phone", "string"));

        // Only the exact string "1" selects the phone branch; any other value uses the QQ text.
        if ("1".equals(showCustomerService)) {

            String customFrontStr =
                    AppUtils.getString(AppUtils.getResourceId("please_call_customer_service", "string"));
            String customBehindStr =
                    AppUtils.getString(AppUtils.getResourceId("customer_service_will_change_your_pwd", "string"));
            String customerMsg = customFrontStr + SdkConfig.customerServicePhone + customBehindStr;

            SpannableStringBuilder builder = new SpannableStringBuilder(customerMsg);
            // The span runs from the end of the front text to the end of the inserted contact, so
            // only the contact is red. For a 5-character front text and an 11-character number it
            // covers indices 5 to 16.
            builder.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    customFrontStr.length(),
                    customFrontStr.length() + SdkConfig.customerServicePhone.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            customerServiceTv.setText(builder);

        } else {

            String customFrontStr =
                    AppUtils.getString(AppUtils.getResourceId("please_contact_customer_service", "string"));
            String customBehindStr =
                    AppUtils.getString(AppUtils.getResourceId("customer_service_will_change_your_pwd", "string"));
            // SdkConfig.customerServiceQq must be non-null here. Concatenation would accept null, but
            // the length() call below would not.
            String customerMsg = customFrontStr + SdkConfig.customerServiceQq + customBehindStr;

            SpannableStringBuilder builder = new SpannableStringBuilder(customerMsg);
            builder.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    customFrontStr.length(),
                    customFrontStr.length() + SdkConfig.customerServiceQq.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            customerServiceTv.setText(builder);

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Ids are resolved by name at runtime, so clicks are matched against AppUtils lookups, not
        // generated constants.
        if (viewId == AppUtils.getResourceId("back_login", "id")) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The result is delivered by calling the target fragment's onActivityResult directly, not
        // through the framework. It carries RESULT_OK and key_is_login_view set to true. The
        // register/login fragment in this package acts on it only when the target request code is
        // 1.
        Intent intent = new Intent();
        intent.putExtra(AppUtils.getString(
                AppUtils.getResourceId("key_is_login_view", "string")), true);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
