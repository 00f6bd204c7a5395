/*
 * Gives the SDK tests that extend it a GameActivity that can answer overridden packaged strings,
 * plus a per-test reset of the SDK's static state. It also provides helpers that start that
 * activity and run FqGame's onCreate and init until the init callback reports. resetSdk clears
 * what an earlier test left in static fields and logged-event lists. It also sets the init config
 * so the float ball stays off unless a test turns it on.
 */
package com.talvemex.fqgamesdk;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.funqueue.android.wyqdb.GameSdkTestBase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvemex.fqgamesdk.ball.overlay.FloatBallManager;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.utils.AdUtils;
import com.talvemex.fqgamesdk.utils.IpRegionChecker;
import com.talvemex.fqgamesdk.view.adview.FloatingAdView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** A game activity that calls FqGame as a game does, with the string values a game packages set per test. */
public abstract class FqGameTestBase extends GameSdkTestBase {
    /** Packaged string values (by resource name) the game activity answers instead of the app's "null" ones. */
    protected static final Map<String, String> gameStrings = new HashMap<>();
    /**
     * Kept so tests can drive the game activity's lifecycle after start, as resumeGame does.
     */
    protected ActivityController<GameActivity> gameController;
    protected GameActivity game;
    /**
     * "success" or "fail" once init answers; null while waiting.
     */
    protected String initResult;

    /**
     * Swaps in a Resources wrapper only when gameStrings has entries, building it on a later
     * getResources call if the map was empty at first.
     */
    public static class GameActivity extends Activity {
        private Resources gameResources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Once built the wrapper is kept; it reads gameStrings on every getString, so entries
            // added afterwards still take effect.
            if (gameResources == null && !gameStrings.isEmpty()) {
                gameResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // The id is matched by its resource entry name, so tests key gameStrings
                        // by name. Names without an entry fall back to the packaged string.
                        String value = gameStrings.get(base.getResourceEntryName(id));
                        return value != null ? value : base.getString(id);
                    }
                };
            }
            return gameResources != null ? gameResources : base;
        }
    }

    @Before
    public void resetSdk() throws Exception {
        // Static state outlives a single test in the shared JVM, so the map, ad, float-ball,
        // Facebook and logged-event holders are all emptied before each test.
        gameStrings.clear();
        IpRegionChecker.isChina = false;
        IpRegionChecker.publicIpUrl = "http://127.0.0.1:1/";
        for (String name : new String[]{"rewardedAd", "interstitialAd", "rewardItem"}) {
            set(AdUtils.class, name, null);
        }
        set(AdUtils.class, "bannerLoaded", false);
        set(FloatingAdView.class, "mInstance", null);
        set(FloatBallManager.class, "instance", null);
        set(FacebookSdkHelper.class, "facebookLogger", null);
        set(FacebookSdkHelper.class, "floatBall", null);
        set(FacebookSdkHelper.class, "isLogin", false);
        AppEventsLogger.loggedEvents.clear();
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents.clear();
        // Init answers with the float ball disabled unless a test changes this entry after this
        // method has run.
        server.initConfig.put("isFloatDisable", "1");
    }

    /** The game starts: FqGame.onCreate and FqGame.init, the SDK's screens run, until init answers. */
    protected void initGame() throws Exception {
        startGame();
        // Cleared first so the wait below cannot end on an earlier call's result.
        initResult = null;
        FqGame.onCreate(game);
        FqGame.init(game, new IResult<String>() {
            @Override
            public void onSuccess(String result) {
                initResult = "success";
            }

            @Override
            public void onFail(String fail) {
                initResult = "fail";
            }
        });
        // Each poll first follows the activities the SDK has started, so its screens run before
        // the check for an init answer.
        waitFor(() -> {
            followStartedActivities();
            return initResult != null;
        });
    }

    protected void startGame() {
        // setup takes the activity through create, start and resume, so FqGame receives a resumed
        // activity.
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        game = gameController.get();
    }

    /** The game's activity comes back to the front (the SDK's screens are gone). */
    protected void resumeGame() {
        gameController.pause().resume();
    }

    /**
     * Builds a bundle holding a single string entry.
     */
    protected static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }
}
