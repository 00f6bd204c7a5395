/*
 * Tracks open activities in one process-wide stack so they can all be finished at once, for
 * example before the app exits. getInstance builds the single instance and its Stack together
 * inside a class lock, so any caller holding the instance can push and remove entries.
 */
package com.talvemex.fqgamesdk.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityStack {
    private static volatile ActivityStack instance;
    private static volatile Stack<Activity> activityStack;

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                    activityStack = new Stack<>();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        activityStack.add(activity);
    }

    public void remove(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Removes the activity from tracking before finishing it; a null argument is ignored.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
            activity = null;
        }
    }

    public void finishAll() {
        // Iterate over a copy, since finishActivity removes entries from the stack
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
        activityStack.clear();
    }

    /**
     * Finishes every tracked activity first, then hands the context to AppUtils.exitApp.
     */
    public void exit(Context context) {
        finishAll();
        AppUtils.exitApp(context);
    }

}
