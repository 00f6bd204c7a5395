/*
 * A FrameLayout that inflates the "fq_ad_view" layout into itself and keeps the child with id
 * "ad_banner" as the banner container, which showAd and closeAd show or hide. Only the
 * single-argument constructor inflates and looks up the banner; the other two only call
 * FrameLayout's constructors, so their banner stays null.
 */
package com.talvemex.fqgamesdk.view.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvemex.fqgamesdk.utils.AppUtils;

public class FloatingMagnetAdView extends FrameLayout {

    public static final int TYPE_BANNER= 1;
    private FrameLayout adBanner;

    public FloatingMagnetAdView(@NonNull Context context) {
        this(context, null);
        inflate(context, AppUtils.getResourceId("fq_ad_view", "layout"), this);

        adBanner = findViewById(AppUtils.getResourceId("ad_banner", "id"));
    }

    public FloatingMagnetAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrameLayout getAdBanner() {
        return adBanner;
    }

    public void showAd() {
        adBanner.setVisibility(VISIBLE);
    }

    public void closeAd() {
        adBanner.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Called by FloatingAdView.remove() before the view leaves its container; it does nothing
     * here.
     */
    public void onRemove() {
    }
}
