/*
 * Robolectric tests that drive FqGame's role-info, level, analytics, retention, exit, vibration
 * and Play Store calls, then check what reached the test GameServer, the recorded Firebase and
 * Facebook event lists, toasts and started activities. Tests that need a user call logIn first,
 * which completes FqGame.login by invoking the stored FacebookSdkHelper.loginCallback directly.
 * fbEvents and firebaseEvents read the lists kept by AppEventsLogger and
 * FqGame.mFirebaseAnalytics, so the assertions can check the order of calls. The error-path test
 * runs the same calls with no login, no Facebook id and no Play Store.
 */
package com.talvemex.fqgamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.talvemex.fqgamesdk.FqGameTestBase;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.stub.GameServer;
import com.talvemex.fqgamesdk.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameEventsTest extends FqGameTestBase {

    /**
     * Registers "player1" with password "pw" on the server before the game starts. The IResult
     * handlers stay empty because login completes through the callback below.
     */
    private GameServer.Account logIn() throws Exception {
        GameServer.Account account = server.addAccount("player1", "pw", null);
        initGame();
        FqGame.login(game, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
            }

            @Override
            public void onFail(String fail) {
            }
        });
        // what the login screens report once the server accepted the account
        FacebookSdkHelper.loginCallback.onSuccess(new LoginInfo(account.uid, "token", false));
        return account;
    }

    /**
     * Keeps only the event names, in logging order, so tests can compare whole sequences with
     * List.of.
     */
    private static List<String> fbEvents() {
        List<String> names = new ArrayList<>();
        for (Bundle event : AppEventsLogger.loggedEvents) {
            names.add(event.getString(AppEventsLogger.EVENT_NAME));
        }
        return names;
    }

    private static List<Pair<String, Bundle>> firebaseEvents() {
        // Returns the recorded list itself, so callers index from its end to skip any entries
        // logged before the calls under test.
        return FqGame.mFirebaseAnalytics.loggedEvents;
    }

    @Test
    public void roleInfoReachesTheServerAfterLogin() throws Exception {
        GameServer.Account account = logIn();
        RoleInfo role = new RoleInfo();
        role.setUid(account.uid);
        role.setGameServerId("s7");
        role.setRoleName("Knight");
        role.setRoleLev("12");
        FqGame.commitRoleInfo(role);
        // The upload is awaited with waitFor rather than asserted at once; the loop ends when the
        // server holds exactly one role body.
        waitFor(() -> account.roles.size() == 1);
        // Each setter's value must arrive in the JSON body under the key of the same name.
        JsonObject sent = account.roles.get(0);
        assertEquals("s7", sent.get("gameServerId").getAsString());
        assertEquals("Knight", sent.get("roleName").getAsString());
        assertEquals("12", sent.get("roleLev").getAsString());
    }

    @Test
    public void levelAndGameEventsReachFirebaseAndFacebook() throws Exception {
        // A facebook_app_id other than "null" is what enables the Facebook logger; the error-path
        // test shows the disabled case.
        gameStrings.put("facebook_app_id", "1234567890");
        GameServer.Account account = logIn();
        FqGame.commitLevel("15");
        FqGame.commitFireBaseEvent("boss_down");
        FqGame.commitFireBaseEvent("shop", bundle("item", "sword"));
        FqGame.commitFBEvent("fb_plain");
        FqGame.commitFBEvent("fb_params", bundle("k", "v"));

        List<Pair<String, Bundle>> fire = firebaseEvents();
        // commitLevel and the two commitFireBaseEvent calls were the last three Firebase events,
        // so size-3 is level_log, size-2 is boss_down and size-1 is shop.
        Pair<String, Bundle> level = fire.get(fire.size() - 3);
        assertEquals("level_log", level.first);
        assertEquals(account.uid, level.second.getString("uid"));
        assertEquals("15", level.second.getString("level"));
        assertEquals("boss_down", fire.get(fire.size() - 2).first);
        assertEquals("sword", fire.get(fire.size() - 1).second.getString("item"));
        // Exactly these two names, in call order, with nothing else logged to Facebook, so
        // commitLevel and login add no Facebook event here.
        assertEquals(List.of("fb_plain", "fb_params"), fbEvents());
        // Index 1 is fb_params, whose bundle carries the k=v parameter.
        assertEquals("v", AppEventsLogger.loggedEvents.get(1).getString("k"));
    }

    @Test
    public void retentionEventsFollowTheInstallTime() throws Exception {
        gameStrings.put("facebook_app_id", "1234567890");
        // PreferenceStore's prefs field is private, so it is read by reflection; the test can then
        // clear and back-date the stored install time directly.
        SharedPreferences prefs = (SharedPreferences) field(PreferenceStore.class, "prefs").get(PreferenceStore.getInstance());
        // 24 × 3,600,000 ms = 86,400,000 ms.
        long day = 86_400_000L;
        // An empty store makes the next initGame a first run.
        prefs.edit().clear().commit();
        initGame(); // first run: only records the install time
        assertTrue(PreferenceStore.getInstance().getInstallTime() > 0);

        // 36 × 3,600,000 ms = 129,600,000 ms, a day and a half before now; the next init logs
        // EVENT_NAME_TUTORIAL_COMPLETION, the first name asserted below.
        prefs.edit().putLong("Install_Time", System.currentTimeMillis() - 36 * 3_600_000L).commit();
        initGame();
        // The second init at the same install age must not log again: the final list holds a
        // single tutorial event.
        initGame(); // sent once
        // 6 × 86,400,000 + 3,600,000 = 522,000,000 ms, six days and one hour ago; this init adds
        // EVENT_NAME_ADDED_TO_CART.
        prefs.edit().putLong("Install_Time", System.currentTimeMillis() - 6 * day - 3_600_000L).commit();
        initGame();
        // The first-run init adds nothing, so only the two retention events appear, in this order.
        assertEquals(List.of(AppEventsConstants.EVENT_NAME_TUTORIAL_COMPLETION, AppEventsConstants.EVENT_NAME_ADDED_TO_CART), fbEvents());
    }

    @Test
    public void exitConfirmedEndsTheGame() throws Exception {
        startGame();
        boolean[] exited = {false};
        // exit shows a confirmation dialog; the flag records that the game's exit callback ran.
        FqGame.exit(game, () -> exited[0] = true);
        SecurityManager before = System.getSecurityManager();
        // checkExit throws instead of letting System.exit stop the test JVM, and the empty
        // checkPermission lets every other check pass, including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Idling the main looper runs any work the click posted before the assertions read its
            // effects.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally, even when the click throws, so later tests run without this
            // manager.
            System.setSecurityManager(before);
        }
        assertTrue(exited[0]);
        // isFinishing shows the activity was asked to finish, not only that the callback ran.
        assertTrue(game.isFinishing());
    }

    @Test
    public void vibrationAndStoreLink() throws Exception {
        startGame();
        FqGame.vibration(game, 300);
        // The shadow vibrator keeps the last requested duration, so 300 ms must pass through
        // unchanged.
        assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // With checkActivities on, starting an intent that no activity resolves throws, so each
        // intent the game should start needs a registered resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game")).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, resolveInfo("com.android.vending"));
        FqGame.jumpGooglePlay(game, "com.example.game");
        // Only the data Uri is compared, not the package or flags.
        assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());
    }

    // ---- error paths ----

    @Test
    public void gatedAndDroppedCalls() throws Exception {
        // With no logIn the game has no user, which the role-info and server checks below depend
        // on.
        initGame(); // facebook_app_id stays "null": no Facebook logger
        FqGame.commitFBEvent("fb_plain");
        assertTrue(fbEvents().isEmpty());

        // An empty RoleInfo without a login is refused with a toast, and no body is sent.
        FqGame.commitRoleInfo(new RoleInfo());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        FqGame.exit(game, () -> {
            throw new AssertionError("cancel must keep the game");
        });
        // The callback throws, so pressing Cancel must dismiss the dialog without ever calling it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(game.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the web listing resolves, here to a browser package; with no resolver for the
        // market intent, the started activity must be this one.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, resolveInfo("com.example.browser"));
        FqGame.jumpGooglePlay(game, "com.example.game"); // no Play Store: the web listing
        assertEquals(web.getData(), shadowOf(game).getNextStartedActivity().getData());
        // None of the calls above reached the sendServer endpoint, including the refused role
        // info.
        assertTrue(server.bodies("sendServer").isEmpty());
    }

    /**
     * Sets the package and an activity name of pkg + ".Main", enough for the package manager to
     * resolve the intent to an activity.
     */
    private static ResolveInfo resolveInfo(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }
}
