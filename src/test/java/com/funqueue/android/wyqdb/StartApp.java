/*
 * Runs the app under Robolectric for five seconds and prints what a user would see. It builds the
 * launcher activity, then keeps draining the main looper and starting every activity the app asked
 * for. Each screen's visible texts are printed as that screen appears. After the window it prints
 * the screen in front and, if one is showing, the latest dialog. The texts are collected by a
 * depth-first walk of the view tree, so they come out in layout order.
 */
package com.funqueue.android.wyqdb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host, Robolectric (README: mvn -B -q test -Dtest=StartApp): starts the game-server
 * stand-in, launches the launcher activity, lets the main looper run and prints each screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends GameSdkTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("game server " + server.baseUrl());
        Activity showing = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(showing);
        // The loop ends after a fixed five seconds of wall time, not on a condition: it has no end
        // state to wait for and only lets timers and server replies land.
        long until = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            // print runs right after create, before the activity resumes, so a screen is printed
            // even if it finishes at once and hands over to the next.
            for (Activity next = startNext(StartApp::print); next != null; next = startNext(StartApp::print)) {
                showing = next;
            }
            Thread.sleep(20);
        }
        System.out.print("now ");
        print(showing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName()
                + texts(activity.getWindow().getDecorView(), new StringBuilder()));
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A view that is not visible cuts off its whole subtree, so texts inside a hidden
        // container are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
