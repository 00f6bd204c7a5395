package com.talvemex.fqgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.utils.AppUtils;

/**
 * 加载中弹窗: a spinner shown while a payment or the float-ball page is loading. Callers dismiss
 * it when their request ends; Back also closes it, a touch outside does not.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppUtils.getResourceId("fq_dialog_loading", "layout"));
        setCanceledOnTouchOutside(false);
    }
}
