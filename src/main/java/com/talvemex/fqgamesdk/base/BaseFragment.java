/*
 * Base fragment that wires an optional back button and an optional customer-service phone label,
 * both found by resource name. It also treats a shrinking visible window bottom as the keyboard
 * appearing. onAttach stores the host Activity and onActivityCreated looks up the views. onResume
 * registers this fragment as a global layout listener and onPause removes it, so keyboard checks
 * run only while the fragment is resumed. Subclasses override onKeyboardShown. show and hide
 * change visibility through the fragment manager.
 */
package com.talvemex.fqgamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;

public class BaseFragment extends Fragment implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        this.activity = (Activity) context;
    }

    public ImageView backButton;
    public TextView servicePhoneView;
    /**
     * Created with no arguments, so it is bound to the Looper of the thread that constructs the
     * fragment.
     */
    protected Handler handler = new Handler();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViewById returns null when a layout lacks these ids, and the null checks below let
        // such layouts work.
        backButton = getView().findViewById(AppUtils.getResourceId("back_iv", "id"));
        servicePhoneView = getView().findViewById(AppUtils.getResourceId("customer_service_phone_tv", "id"));

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBack();
                }
            });
        }

        // An empty customerServicePhone clears the text rather than formatting the string with nothing.
        if (servicePhoneView != null) {
            if (TextUtils.isEmpty(SdkConfig.customerServicePhone)) {
                servicePhoneView.setText("");
            } else {
                // Inserts the configured number into the string resource named
                // customer_service_phone.
                String phone = AppUtils.getFormattedString(AppUtils.getResourceId("customer_service_phone", "string"), SdkConfig.customerServicePhone);
                servicePhoneView.setText(phone);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on each resume and removed on each pause, so registrations do not
        // pile up across pause and resume cycles.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 16, only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public void popBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on any view that uses this fragment as its touch
        // listener.
        return true;
    }

    /**
     * Zero means no baseline yet, so the first layout only records the bottom.
     */
    private int lastVisibleBottom = 0, visibleBottom = 0;

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        getView().getWindowVisibleDisplayFrame(r);

        visibleBottom = r.bottom;
        if (lastVisibleBottom == 0) {
            lastVisibleBottom = visibleBottom;
            return;
        }

        // Example: the first layout records 1920. A drop to 1100 calls onKeyboardShown. A rise
        // back to 1920 does nothing except update the baseline.
        if (visibleBottom > lastVisibleBottom) {
            //bottom区域变大，说明虚拟键盘隐藏
        } else if (visibleBottom < lastVisibleBottom) {
            //虚拟键盘显示了
            onKeyboardShown();
        }
        // The baseline moves on every layout, so one drop fires the hook only once.
        lastVisibleBottom = visibleBottom;
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    protected void onKeyboardShown() {
    }

    public void show() {
        // The guard avoids committing a transaction that would not change visibility.
        if (isHidden()) {
            getFragmentManager().beginTransaction().show(this).commit();
        }
    }

    public void hide() {
        if (!isHidden()) {
            getFragmentManager().beginTransaction().hide(this).commit();
        }
    }
}
