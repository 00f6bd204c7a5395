package com.talvemex.fqgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.utils.AppUtils;

/**
 * 登录中弹窗: "logging in…" with a switch-account button. It stays up until the caller dismisses
 * it after the delayed login, or until the button is pressed: then it closes itself and tells the
 * listener, which cancels the pending login.
 */
public class LoggingInDialog extends Dialog {

    private OnSwitchAccountListener listener;

    public LoggingInDialog(@NonNull Context context, OnSwitchAccountListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppUtils.getResourceId("fq_dialog_logging_in", "layout"));
        setCancelable(false);

        Button switchAccountBtn = findViewById(AppUtils.getResourceId("fq_switch_account_btn", "id"));
        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (LoggingInDialog.this.listener != null) {
                    LoggingInDialog.this.listener.onClick(LoggingInDialog.this);
                }
            }
        });
    }

    /**
     * 切换账号
     */
    public interface OnSwitchAccountListener {
        void onClick(LoggingInDialog dialog);
    }
}
