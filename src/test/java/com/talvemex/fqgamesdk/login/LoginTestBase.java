package com.talvemex.fqgamesdk.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.appevents.AppEventsLogger;
import com.funqueue.android.wyqdb.GameSdkTestBase;
import com.funqueue.android.wyqdb.MainActivity;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Shared set-up of the login tests: the launcher stand-in as host, the state a successful init leaves (the
 * SDK's init callback reached, the device id init reads), and the game's login listener.
 */
public abstract class LoginTestBase extends GameSdkTestBase {
    protected MainActivity host;
    protected LoginInfo loggedIn;
    protected String failed;
    /** The controller of each activity next() started, to end its life. */
    protected final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    protected final IResult<LoginInfo> listener = new IResult<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo info) {
            loggedIn = info;
        }

        @Override
        public void onFail(String message) {
            failed = message;
        }
    };

    @Before
    public void initedHost() throws Exception {
        RuntimeEnvironment.getApplication().deleteDatabase("account.db");
        setFlag("isLogin", false);
        SdkConfig.isFloatBallDisabled = true; // init's isFloatDisable: the float ball has its own tests
        FqGame.sIResultInit = null;
        FqGame.sSwitchAccountListener = null;
        SdkConfig.userNames = null;
        SdkConfig.deviceId = "device-" + System.nanoTime();
        LoginActivity.isSwitchAccount = false;
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // What init leaves behind: its callback reached and the activity it was started from.
        FqGame.sIResultInit = null;
        FacebookSdkHelper.currentActivity = host;
        FacebookSdkHelper.initCallback.onSuccess("init_success");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Turns the attribution helpers on as a build with their keys would at app start (this build's keys are
     * empty): Adjust with event tokens "register"/"login", and the Facebook event logger init creates.
     */
    protected void enableAttribution() throws Exception {
        set(AdjustUtils.class, "initialized", true);
        set(AdjustUtils.class, "registerEventToken", "register");
        set(AdjustUtils.class, "loginEventToken", "login");
        set(FacebookSdkHelper.class, "facebookLogger", AppEventsLogger.newLogger(host));
        Adjust.onCreate(new AdjustConfig(host, "app-token", AdjustConfig.ENVIRONMENT_SANDBOX));
        Adjust.trackedEvents.clear();
        AppEventsLogger.loggedEvents.clear();
    }

    @After
    public void disableAttribution() throws Exception {
        set(AdjustUtils.class, "initialized", false);
        set(FacebookSdkHelper.class, "facebookLogger", null);
        Adjust.onCreate(null);
        SdkConfig.isFloatBallDisabled = false;
    }

    protected static void setFlag(String name, boolean value) throws Exception {
        field(FacebookSdkHelper.class, name).setBoolean(null, value);
    }

    protected static boolean flag(String name) throws Exception {
        return field(FacebookSdkHelper.class, name).getBoolean(null);
    }

    /** FqGame.login as the launcher calls it; returns the login screen it opened. */
    protected LoginActivity openLogin() throws Exception {
        FqGame.login(host, listener);
        return next(LoginActivity.class);
    }

    /** Plays the host's part for the next started activity of that type, passing over the others. */
    protected <T extends Activity> T next(Class<T> type) {
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                ActivityController<T> controller = Robolectric.buildActivity(type, i).setup();
                T activity = controller.get();
                controllers.put(activity, controller);
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** A visitor login through the first login page; returns the visitor's uid. */
    protected String visitorLogin() throws Exception {
        LoginActivity login = openLogin();
        agree(login);
        click(login, "visitor_login_iv");
        waitFor(() -> loggedIn != null);
        return loggedIn.getUid();
    }

    protected static <T extends View> T view(Activity a, String id) {
        return a.findViewById(AppUtils.getResourceId(id, "id"));
    }

    protected static void click(Activity a, String id) {
        View v = view(a, id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, String id, String text) {
        EditText e = view(a, id);
        e.setText(text);
    }

    protected static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(AppUtils.getResourceId("content_fl", "id"));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the delayed login (delayed_login_duration) run. */
    protected static void afterLoginDelay() {
        ShadowLooper.idleMainLooper(AppUtils.getInteger(AppUtils.getResourceId("delayed_login_duration", "integer")), TimeUnit.MILLISECONDS);
    }

    /** Ticks the privacy box on the first login page. */
    protected static void agree(Activity a) {
        click(a, "iv_checkbox");
    }
}
