/*
 * Keeps one floating-ball view inside a FrameLayout container, usually an Activity's content view,
 * through a lazily created process-wide singleton. The container is held only through a
 * WeakReference, so each method reads it back with getContainer and skips work when it was never
 * set or has been collected. The usual order is attachToActivity or setContainer, then addBall. If
 * addBall runs with no container, it records the ball but adds nothing, and a later setContainer
 * then attaches it. remove detaches the ball on the main thread.
 */
package com.talvemex.fqgamesdk.ball.overlay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.talvemex.fqgamesdk.ball.ACFloatBall;

import java.lang.ref.WeakReference;

/**
 * des:viewGroup锚点状加载
 */
public class FloatBallManager {

    /**
     * Set by addBall and cleared by remove().
     */
    private ACFloatBall        floatBall;
    /**
     * Holds the most recent layout params: the constructor's defaults until setLayoutParams, or an
     * addBall that finds a container, replaces them.
     */
    private ViewGroup.LayoutParams                    lp;
    private WeakReference<FrameLayout>                frameLayoutRef;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile FloatBallManager          instance;

    private FloatBallManager() {
        lp = createDefLayoutParams();
    }

    public static FloatBallManager getInstance() {
        // The unlocked check skips locking once the instance exists. The check inside the lock
        // stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (FloatBallManager.class) {
                if (instance == null) {
                    instance = new FloatBallManager();
                }
            }
        }
        return instance;
    }

    public FloatBallManager remove() {
        // Runs on the main thread because view removal must happen there. It runs later, so the
        // ball is still attached when this method returns; a ball added before then stays.
        final ACFloatBall removed = floatBall;
        // Clearing the field at once makes later setContainer and setLayoutParams calls ignore the
        // old ball, even before the posted removal runs.
        floatBall = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (removed == null) return;
                // The container is looked up when the task runs, not when remove was called.
                if (ViewCompat.isAttachedToWindow(removed)) {
                    if (getContainer() != null)
                        getContainer().removeView(removed);
                }
            }
        });
        return this;
    }

    /**
     * 添加悬浮球
     */
    public FloatBallManager addBall(ACFloatBall floatBall, FrameLayout.LayoutParams layoutParams) {
        // The lock makes the field write and the add one step with respect to other addBall calls.
        synchronized (this) {
            this.floatBall = floatBall;
            addViewToContainer(floatBall, layoutParams);
        }
        return this;
    }

    /**
     * 设置容器
     */
    public FloatBallManager attachToActivity(Activity activity) {
        FrameLayout container = findContentView(activity);
        setContainer(container);
        return this;
    }

    public FloatBallManager setContainer(FrameLayout container) {
        // With no ball, or a null container, only the reference is recorded; a null container
        // makes getContainer return null.
        if (container == null || floatBall == null) {
            this.frameLayoutRef = new WeakReference<>(container);
            return this;
        }
        // A view can have only one parent, so it is detached from the previous container before
        // being added here; re-adding to its current parent is skipped.
        if (floatBall.getParent() == container) {
            return this;
        }
        if (getContainer() != null && floatBall.getParent() == getContainer()) {
            getContainer().removeView(floatBall);
        }
        frameLayoutRef = new WeakReference<>(container);
        // Added without params, so the view keeps the layout params it already carries.
        container.addView(floatBall);
        return this;
    }

    public FloatBallManager setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Stored even when no ball is set; a present ball gets the params applied straight away.
        lp = layoutParams;
        if (this.floatBall != null) {
            floatBall.setLayoutParams(layoutParams);
        }
        return this;
    }

    private void addViewToContainer(View ball, FrameLayout.LayoutParams lp) {
        // With no container, neither the ball nor these params are recorded here.
        if (getContainer() == null) return;
        this.lp = lp;
        getContainer().addView(ball, lp);
    }

    private FrameLayout getContainer() {
        return frameLayoutRef == null ? null : frameLayoutRef.get();
    }

    private FrameLayout.LayoutParams createDefLayoutParams() {
        FrameLayout.LayoutParams defaultLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        defaultLp.gravity = Gravity.BOTTOM | Gravity.START;
        // setMargins takes pixels: 13 on the left and 500 at the bottom; top and right keep their
        // current values, which are zero for fresh params.
        defaultLp.setMargins(13, defaultLp.topMargin, defaultLp.rightMargin, 500);
        return defaultLp;
    }

    private FrameLayout findContentView(Activity activity) {
        if (activity == null) return null;
        FrameLayout container = null;
        try {
            // android.R.id.content is the frame holding the Activity's layout. A failed lookup or
            // cast is caught and yields null, which setContainer treats as having no container.
            container = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return container;
    }

}
