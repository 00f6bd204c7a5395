/*
 * Builds a title-less dialog whose layout, text view and button are looked up by resource name
 * through AppUtils.getResourceId. It sets the message once in the constructor.
 */
package com.talvemex.fqgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.utils.AppUtils;

/**
 * 错误提示弹窗: shows an error message with one button that closes it.
 */
public class ErrorTipsDialog extends Dialog {

    public ErrorTipsDialog(@NonNull Context context, String message) {
        super(context);
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppUtils.getResourceId("fq_dialog_error_tips", "layout"));

        // If the layout lacks this id, findViewById returns null and the next line throws.
        TextView messageTv = findViewById(AppUtils.getResourceId("fq_error_tips_tv", "id"));
        messageTv.setText(message);
        Button okBtn = findViewById(AppUtils.getResourceId("fq_error_tips_ok_btn", "id"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
