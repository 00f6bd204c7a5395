/*
 * Sets up app-wide state when the process starts and adjusts two framework callbacks. onCreate
 * keeps ActivityStack in step with live activities and then initializes the helper classes with
 * the application context. onTrimMemory hides the floating ball, and unbindService keeps unbinding
 * failures from reaching the caller.
 */
package com.talvemex.fqgamesdk.app;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ServiceConnection;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.utils.ActivityStack;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.AppsFlyerHelper;
import com.talvemex.fqgamesdk.utils.GaldeliaHelper;

public class FqApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Each activity is pushed when created and removed when destroyed, so the stack holds only
        // activities not yet destroyed; the other callbacks are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }
        });

        AppUtils.init(this);
        AdjustUtils.init(this);
        AppsFlyerHelper.init(this);
        GaldeliaHelper.init(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has left the screen, such as
        // after pressing Home, so the ball is hidden only then and not at other trim levels.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            FacebookSdkHelper.hideFloatBall();
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Any exception from the framework is swallowed here, including the
        // IllegalArgumentException thrown for a connection that is not bound.
        try {
            super.unbindService(conn);
        }catch (Exception e){
        }
    }
}
