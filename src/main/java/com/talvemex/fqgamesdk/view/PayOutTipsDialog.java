/*
 * Builds a title-less two-button confirm dialog from named resources. Only the confirm button
 * reaches the caller, through OnConfirmListener. Cancel, Back and an outside touch give no
 * callback.
 */
package com.talvemex.fqgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.utils.AppUtils;

/**
 * 退出支付提示: asks before leaving the payment page. Confirm closes the dialog and calls the
 * listener; cancel only closes the dialog.
 */
public class PayOutTipsDialog extends Dialog {

    /**
     * The listener may be null; confirm then only closes the dialog.
     */
    private OnConfirmListener listener;

    public PayOutTipsDialog(@NonNull Context context, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
        // Must precede setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppUtils.getResourceId("fq_dialog_pay_out_tips", "layout"));

        Button confirmBtn = findViewById(AppUtils.getResourceId("fq_pay_out_confirm_btn", "id"));
        Button cancelBtn = findViewById(AppUtils.getResourceId("fq_pay_out_cancel_btn", "id"));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, so the dialog is closed even if the listener
                // throws or leaves the page.
                dismiss();
                if (PayOutTipsDialog.this.listener != null) {
                    PayOutTipsDialog.this.listener.onConfirm();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Called only after a confirm press, once per press.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
