/*
 * Contract for the floating ad overlay, implemented by the FloatingAdView singleton; apart from
 * the two getters, every method returns that singleton so calls can be chained.
 */
package com.talvemex.fqgamesdk.view.adview;

import android.app.Activity;
import android.widget.FrameLayout;

public interface IFloatingAdView {

    /**
     * 移除对象
     */
    FloatingAdView remove();

    /**
     * 添加广告视图
     */
    FloatingAdView add();

    /**
     * 挂在Activity上
     */
    FloatingAdView attach(Activity activity);

    /**
     * 挂在容器上
     */
    FloatingAdView attach(final FrameLayout container);

    /**
     * 取消Activity上的挂载
     */
    FloatingAdView detach(Activity activity);

    /**
     * 取消对应window中的挂载,不等于removeView
     */
    FloatingAdView detach(FrameLayout container);

    /**
     * 广告对象
     */
    FloatingMagnetAdView getView();

    /**
     * Banner container inside the ad view, or null while no ad view exists.
     */
    FrameLayout getAdBanner();

    /**
     * 设置显示
     */
    FloatingAdView setVisibility(boolean visible);

}
