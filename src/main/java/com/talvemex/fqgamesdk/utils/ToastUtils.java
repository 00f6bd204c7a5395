package com.talvemex.fqgamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Toasts from anywhere: callers may be on a background thread (network and billing callbacks), so
 * the toast is shown on the main thread.
 */
public class ToastUtils {

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int resId) {
        show(AppUtils.getString(resId));
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showMessage(@StringRes int resId) {
        show(resId);
    }

    public static void showError(String msg) {
        show(msg);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppUtils.getContext(), msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(AppUtils.getContext(), msg, duration).show());
        }
    }
}
