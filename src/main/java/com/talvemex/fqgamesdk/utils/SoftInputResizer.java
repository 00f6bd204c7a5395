/*
 * Shrinks an activity's content root to the visible window height while the soft keyboard is
 * shown, and restores full height when it hides. attach registers a global layout listener that
 * holds the instance. Each layout pass compares the visible height with the last one and acts only
 * on a change.
 */
package com.talvemex.fqgamesdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftInputResizer {

    private View rootView;

    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int lastVisibleHeight;

    private FrameLayout.LayoutParams rootLayoutParams;

    public static void attach(Activity act) {
        new SoftInputResizer(act);
    }

    private SoftInputResizer(Activity act) {

        FrameLayout content = act.findViewById(android.R.id.content);
        rootView = content.getChildAt(0);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayoutForKeyboard();
            }
        });
        // The cast holds because android.R.id.content is a FrameLayout, so its child carries
        // FrameLayout.LayoutParams.
        rootLayoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
    }

    private void adjustLayoutForKeyboard() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = rootView.getRootView().getHeight();
            int heightDiff = rootViewHeight - visibleHeight;
            // A gap larger than a quarter of the root is treated as the keyboard. With a root of
            // 2000 and a visible height of 1200, the gap of 800 exceeds 500, so the height becomes
            // 1200. A gap of 100 restores 2000.
            if (heightDiff > rootViewHeight / 4) {
                rootLayoutParams.height = rootViewHeight - heightDiff;
            } else {
                rootLayoutParams.height = rootViewHeight;
            }
            rootView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
