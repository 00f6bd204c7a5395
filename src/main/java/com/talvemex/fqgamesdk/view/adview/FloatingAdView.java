/*
 * Keeps one process-wide, full-screen overlay view that holds an ad banner, and moves it between
 * the root content layouts of activities. add() creates the overlay once from the application
 * context and places it in the recorded container, if there is one. attach() records a container
 * and, when the overlay exists, moves the overlay there from the previous container. detach()
 * takes the overlay out and forgets the container if it matches. remove() drops the overlay
 * reference at once and posts its removal from the container to the main thread; the other methods
 * forward to the overlay while one exists.
 */
package com.talvemex.fqgamesdk.view.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.talvemex.fqgamesdk.utils.AppUtils;

public class FloatingAdView implements IFloatingAdView {

    /**
     * Volatile so the double-checked creation in get() hands other threads a fully constructed
     * instance.
     */
    private static volatile FloatingAdView mInstance = null;

    /**
     * Container the overlay sits in, or the one it will join when add() runs; it can be set before
     * any overlay exists.
     */
    private FrameLayout mContainer;
    private FloatingMagnetAdView mFloatingMagnetAdView;

    private FloatingAdView() {
    }

    /**
     * The unlocked first check skips the lock once the instance exists, and the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static FloatingAdView get() {
        if (mInstance == null) {
            synchronized (FloatingAdView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingAdView();
                }
            }
        }
        return mInstance;
    }

    /**
     * 移除广告
     */
    @Override
    public FloatingAdView remove() {
        if(mFloatingMagnetAdView != null) {
            mFloatingMagnetAdView.onRemove();
        }
        // The view goes now, so an add() before the removal below runs makes a new one.
        final FloatingMagnetAdView removed = mFloatingMagnetAdView;
        mFloatingMagnetAdView = null;
        // The posted task uses the captured view rather than the field, and reads mContainer when
        // it runs, so it targets whichever container is current at that moment.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (removed == null) {
                    return;
                }
                // Skipped when the view is no longer attached to a window, for example after
                // detach() already took it out.
                if (ViewCompat.isAttachedToWindow(removed) && mContainer != null) {
                    mContainer.removeView(removed);
                }
            }
        });
        return this;
    }

    /**
     * Creates the overlay only when none exists, so repeated add() calls keep the same view; the
     * lock on the singleton stops two concurrent calls from each creating one.
     */
    private void ensureAdView(Context context) {
        synchronized (FloatingAdView.this) {
            if (mFloatingMagnetAdView != null) {
                return;
            }
            mFloatingMagnetAdView = new FloatingMagnetAdView(context.getApplicationContext());
            mFloatingMagnetAdView.setLayoutParams(getParams());
            mFloatingMagnetAdView.setBackgroundColor(Color.TRANSPARENT);
            // With no container recorded yet, the view stays without a parent until a later attach
            // adds it.
            addViewToWindow(mFloatingMagnetAdView);
        }
    }

    @Override
    public FloatingAdView add() {
        ensureAdView(AppUtils.getContext());
        return this;
    }

    @Override
    public FloatingAdView attach(Activity activity) {
        attach(getActivityRoot(activity));

        return this;
    }

    @Override
    public FloatingAdView attach(final FrameLayout container) {
        // With no overlay yet, the container is only remembered so that a later add() places the
        // overlay in it; a null container clears the record and leaves the view where it is.
        if(container == null || mFloatingMagnetAdView == null){
            mContainer = container;
            return this;
        }
        // Adding a view that already has a parent throws IllegalStateException, so a repeat attach
        // to the same container returns early.
        if(mFloatingMagnetAdView.getParent() == container){
            return this;
        }
        if(mContainer != null) {
            if(mFloatingMagnetAdView.getParent() == mContainer) {
                mContainer.removeView(mFloatingMagnetAdView);
            }
        }

        mContainer = container;
        mContainer.addView(mFloatingMagnetAdView);
        return this;
    }

    @Override
    public FloatingAdView detach(Activity activity) {
        detach(getActivityRoot(activity));

        return this;
    }

    @Override
    public FloatingAdView detach(FrameLayout layout) {
        if (mFloatingMagnetAdView != null && layout != null
                && ViewCompat.isAttachedToWindow(mFloatingMagnetAdView)) {
            layout.removeView(mFloatingMagnetAdView);
        }
        if(mContainer == layout) {
            mContainer = null;
        }

        return this;
    }

    @Override
    public FloatingMagnetAdView getView() {
        return mFloatingMagnetAdView;
    }

    @Override
    public FrameLayout getAdBanner() {
        if(mFloatingMagnetAdView != null && mFloatingMagnetAdView.getAdBanner() != null) {
            return mFloatingMagnetAdView.getAdBanner();
        }
        return null;
    }

    @Override
    public FloatingAdView setVisibility(boolean visible) {
        if(mFloatingMagnetAdView != null) {
            if(visible) {
                mFloatingMagnetAdView.setVisibility(View.VISIBLE);
                mFloatingMagnetAdView.showAd();
            } else {
                mFloatingMagnetAdView.setVisibility(View.GONE);
                mFloatingMagnetAdView.closeAd();
            }
        }
        return this;
    }

    public FloatingAdView layoutParams(ViewGroup.LayoutParams layoutParams){
        if(mFloatingMagnetAdView != null) {
            mFloatingMagnetAdView.setLayoutParams(layoutParams);
        }
        return this;
    }

    private void addViewToWindow(final FloatingMagnetAdView view) {
        if (mContainer == null) {
            return;
        }
        mContainer.addView(view);
    }

    private FrameLayout.LayoutParams getParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns the activity's android.R.id.content view as a FrameLayout, or null for a null
     * activity or when the lookup or cast throws, which makes attach and detach act as they do for
     * a null container.
     */
    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            return (FrameLayout) contentView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
