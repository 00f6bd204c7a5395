/*
 * Shows a two-button confirmation screen for switching accounts. onCreate inflates a layout looked
 * up by name and wires both buttons to this activity. Confirming logs out through
 * FacebookSdkHelper and closes the screen, while cancel and back only close it.
 */
package com.talvemex.fqgamesdk.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvemex.fqgamesdk.utils.AppUtils;

public class FqDialogActivityForSwitchAccount extends Activity implements View.OnClickListener{
    protected TextView confirmButton;
    protected TextView cancelButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getLayoutId("fq_dialog_activity_for_switch_account"));
        initViews();
    }
    /**
     * This must run after setContentView; if either id is missing from the layout, findViewById
     * returns null and setOnClickListener throws.
     */
    public void initViews() {
        confirmButton = findViewById(AppUtils.getResourceId("fq_co_dialog_confirm_tv", "id"));
        cancelButton = findViewById(AppUtils.getResourceId("fq_co_dialog_cancel_tv", "id"));

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == AppUtils.getResourceId("fq_co_dialog_confirm_tv", "id")) {
            FacebookSdkHelper.logout();
            finish();
        } else if (v.getId() == AppUtils.getResourceId("fq_co_dialog_cancel_tv", "id")) {
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }


}
