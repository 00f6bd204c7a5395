/*
 * Drives the SDK's init flow under Robolectric, one test per kind of init answer. Each test shapes
 * the game server's init config, creates MainActivity so it calls init, then plays the splash
 * activity that init starts. It checks what reached the game's init callback, along with toasts,
 * dialogs, started activities and the request head. resetInit clears the static state that one
 * test would otherwise pass to the next. launch wraps the game's callback so that each result is
 * written to results before it is forwarded. The last two tests cover login before init and the
 * day-two retention event.
 */
package com.talvemex.fqgamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.funqueue.android.wyqdb.GameSdkTestBase;
import com.funqueue.android.wyqdb.MainActivity;
import com.funqueue.android.wyqdb.R;
import com.google.gson.JsonObject;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.login.LoginActivity;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.stub.GameServer;
import com.talvemex.fqgamesdk.utils.IpRegionChecker;
import com.talvemex.fqgamesdk.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The init job: the launcher stand-in calls FqGame.init, InitActivity asks the game server and reports to the game. */
@RunWith(RobolectricTestRunner.class)
public class InitTest extends GameSdkTestBase {
    /**
     * Milliseconds in an hour, used to move the stored install time back, e.g. 36 * HOUR =
     * 129,600,000 ms.
     */
    private static final long HOUR = 3_600_000L;
    /** What reached the game's init callback: "success:<msg>" or "fail:<msg>". */
    private final List<String> results = new ArrayList<>();

    /**
     * Runs before every test because each field it resets is static and would otherwise carry an
     * earlier test's init state into this one.
     */
    @Before
    public void resetInit() throws Exception {
        set(FacebookSdkHelper.class, "isInit", false);
        // Cleared so that the callback launch captures is the one MainActivity's init registers in
        // this test.
        FqGame.sIResultInit = null;
        // Sends the public-IP region lookup to the test's own server, so init makes no outside
        // request.
        IpRegionChecker.publicIpUrl = server.baseUrl() + "cityjson";
        // InitActivity reads it through Settings.System, which a device (not Robolectric) sends on to Settings.Secure.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
    }

    /** The launcher starts (FqGame.onCreate, FqGame.init); its init callback is watched; the SDK's splash (returned) runs. */
    private Activity launch() throws Exception {
        // setup drives create, start and resume; during these MainActivity calls FqGame.init,
        // which stores the game's callback in sIResultInit.
        Robolectric.buildActivity(MainActivity.class).setup().get();
        // Captured before it is replaced so the wrapper can forward each result; this relies on
        // init having already stored a callback.
        IResult<String> game = FqGame.sIResultInit;
        FqGame.sIResultInit = new IResult<String>() {
            @Override
            public void onSuccess(String message) {
                results.add("success:" + message);
                game.onSuccess(message);
            }

            @Override
            public void onFail(String message) {
                results.add("fail:" + message);
                game.onFail(message);
            }
        };
        // The splash start is not queued at once, so this polls until an activity start is
        // waiting.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Plays the queued start so the splash activity is created and begins its server request.
        Activity splash = startNext();
        assertTrue(splash instanceof InitActivity);
        return splash;
    }

    /** The next started intent for that activity, passing over others (the permission request); null when none. */
    private static Intent started(String className) {
        // Drains the started-activity queue: each intent that does not match is consumed and
        // dropped, so a later call cannot find it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(className)) {
                return i;
            }
        }
        return null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void initSucceedsAgainstTheServerAndTheLauncherGoesOnToLogin() throws Exception {
        Activity splash = launch();
        waitFor(() -> !results.isEmpty());
        // A one-element list prints as "[success:...]", so this also proves that exactly one
        // result arrived.
        assertEquals("[success:" + string(R.string.init_success) + "]", results.toString());
        assertTrue(splash.isFinishing());
        assertTrue(started(LoginActivity.class.getName()) != null);

        // The first call the server recorded must be the init request.
        GameServer.Call init = server.calls().get(0);
        assertEquals("init", init.path);
        // androidid comes from the ANDROID_ID that resetInit wrote, so the head carries
        // "android-1".
        assertEquals("fqgame001", init.head().get("appId").getAsString());
        assertEquals("android-1", init.head().get("androidid").getAsString());
        assertEquals("1_1.0", init.head().get("gameVersion").getAsString());
        // Recomputed from the body the server received and the head's own timestamp, so the check
        // does not depend on the clock.
        assertEquals(signature(init.body(), init.head().get("timestamp").getAsString()),
                init.head().get("verificationCode").getAsString());
    }

    /** The head's verificationCode: body fields sorted by name as name+value, then the timestamp; MD5 (upper hex); DES-CBC under its last 8 characters. */
    private static String signature(JsonObject body, String timestamp) throws Exception {
        // Example: body {"b":"2","a":"1"} with timestamp "100" gives the plain text "a1b2100",
        // because the TreeMap orders the names before they are appended.
        StringBuilder plain = new StringBuilder();
        Map<String, String> sorted = new TreeMap<>();
        // Each value is read in its string form, so a number is appended as its text.
        body.entrySet().forEach(e -> sorted.put(e.getKey(), e.getValue().getAsString()));
        sorted.forEach((k, v) -> plain.append(k).append(v));
        plain.append(timestamp);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8))) {
            // %02X writes two upper-case hex digits per byte, keeping any leading zero, so the
            // 16-byte digest becomes exactly 32 characters.
            md5.append(String.format("%02X", b));
        }
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // substring(24) of the 32 characters keeps the last 8, and their 8 ASCII bytes are the
        // 8-byte key that DES needs; the IV is the fixed array given here.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.substring(24).getBytes(StandardCharsets.UTF_8), "DES"),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        // The whole 32-character hex string is encrypted. PKCS5 pads 32 bytes to 40, and Base64
        // turns those 40 bytes into a 56-character code.
        return Base64.getEncoder().encodeToString(des.doFinal(md5.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void bannedPlayerFailsWithToast() throws Exception {
        // Bans the Android id that resetInit set, so the server refuses this device.
        server.bannedDevices.add("android-1");
        launch();
        waitFor(() -> !results.isEmpty());
        assertEquals("[fail:" + string(R.string.init_fail) + "]", results.toString());
        assertEquals(string(R.string.player_is_banned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialogAndFailsAfterUpdate() throws Exception {
        // With updateState "2", init stops at the dialog, and no result reaches the callback until
        // its positive button is pressed.
        server.initConfig.put("updateState", "2");
        server.initConfig.put("updateUrl", "http://127.0.0.1/update");
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.update_title), shadowOf(dialog).getTitle().toString());
        assertTrue(results.isEmpty());

        // The click's work is posted, so the main looper is idled before the fail result and the
        // browser start are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail:" + string(R.string.init_fail) + "]", results.toString());
        // The update link is opened with the stock browser named as the component; started()
        // passes over the permission request on the way.
        Intent browser = started("com.android.browser.BrowserActivity");
        assertEquals("http://127.0.0.1/update", browser.getDataString());
    }

    @Test
    public void closedServiceOpensItsPageInAnotherBrowserWithoutTheStockOne() throws Exception {
        server.initConfig.put("closeState", "1");
        server.initConfig.put("closeUrl", "http://127.0.0.1/closed");
        // This device checks what it starts, and has a browser and a permission screen but no stock browser.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Registers a third-party browser for the closed-service URL and the permission controller
        // for the permission request, so that with activity checking on, both of these starts
        // resolve.
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/closed")), "org.example.browser");
        resolves(new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS).setPackage(pm.getPermissionControllerPackageName()),
                pm.getPermissionControllerPackageName());
        // With checking on, Robolectric throws for any start that no registered activity resolves,
        // so starting the unregistered stock browser would fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        launch();
        waitFor(() -> !results.isEmpty());
        assertEquals("[fail:" + string(R.string.init_fail) + "]", results.toString());
        Intent opened;
        // Skips earlier starts, such as the permission request, until the one carrying the closed
        // URL.
        do {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!"http://127.0.0.1/closed".equals(opened.getDataString()));
        // A null component means an implicit view intent, which the system resolves to the
        // registered browser.
        assertNull(opened.getComponent());
    }

    /**
     * Makes the package manager resolve that intent to an activity named after the package, e.g.
     * "org.example.browser.Main".
     */
    private static void resolves(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void h5ModeOpensTheWebGameOnItsUrl() throws Exception {
        String url = server.baseUrl() + "h5/index.html";
        // serverStatus "1" switches init to the web game: init reports a failure to the game and
        // starts WebGameActivity instead.
        server.initConfig.put("serverStatus", "1");
        server.initConfig.put("h5GameUrl", url);
        launch();
        waitFor(() -> !results.isEmpty());
        assertEquals("[fail:" + string(R.string.init_fail) + "]", results.toString());
        // Built from the intent the splash started, so the activity sees the same extras it would
        // see on a device.
        Activity web = Robolectric.buildActivity(WebGameActivity.class, started(WebGameActivity.class.getName())).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_game_view)).getLastLoadedUrl());
    }

    @Test
    public void otherAnswersAndANetworkErrorAfterItsRetryFailInitOnce() throws Exception {
        server.initConfig.clear(); // answered GAME_CONFIGURATION_IS_EMPTY
        Activity splash = launch();
        waitFor(() -> !results.isEmpty());
        assertEquals("[fail:" + string(R.string.init_fail) + "]", results.toString());
        assertTrue(splash.isFinishing());

        results.clear();
        // With the server down, the init request ends in a network error, which is retried once.
        server.stop();
        launch();
        waitFor(() -> {
            // Each poll moves the main looper on by a second, so the retry scheduled a second
            // after the first error becomes due.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the retry a second after the first error
            return !results.isEmpty();
        });
        // Twenty further simulated seconds, with short real pauses for background replies, give
        // any extra result time to arrive; the assertion then proves there was only one.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertEquals("[fail:" + string(R.string.init_fail) + "]", results.toString());
    }

    @Test
    public void loginBeforeInitShowsPleaseInitFirst() throws Exception {
        // Login is called right after the host is created, before init's answer has been handled.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FqGame.login(main, new IResult<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                // Throws so the test fails if login goes through without init.
                throw new AssertionError("logged in before init");
            }

            @Override
            public void onFail(String message) {
            }
        });
        assertEquals(string(R.string.please_init_first), ShadowToast.getTextOfLatestToast());
        assertNull(started(LoginActivity.class.getName()));
    }

    @Test
    public void secondDayInitReportsD2RetentionOnce() throws Exception {
        // PreferenceStore's preferences are private, so they are read through reflection to seed
        // the install time.
        SharedPreferences prefs = (SharedPreferences) field(PreferenceStore.class, "prefs").get(PreferenceStore.getInstance());
        // Install time is set 36 hours back and both retention flags are removed, so neither event
        // counts as already reported.
        prefs.edit().putLong("Install_Time", System.currentTimeMillis() - 36 * HOUR)
                .remove("D2_RETENTION").remove("D7_RETENTION").commit();
        set(FacebookSdkHelper.class, "facebookLogger", AppEventsLogger.newLogger(RuntimeEnvironment.getApplication()));
        // Cleared so that the count below covers only events logged by this init.
        AppEventsLogger.loggedEvents.clear();
        launch();
        waitFor(() -> !results.isEmpty());
        // A second init success must not log the event again, so the count stays at 1.
        FacebookSdkHelper.initCallback.onSuccess("again");
        assertEquals(1, AppEventsLogger.loggedEvents.size());
        assertEquals(AppEventsConstants.EVENT_NAME_TUTORIAL_COMPLETION,
                AppEventsLogger.loggedEvents.get(0).getString(AppEventsLogger.EVENT_NAME));
        // Only the day-two flag is set; the day-seven one stays false.
        assertFalse(PreferenceStore.getInstance().isD7Retained());
        set(FacebookSdkHelper.class, "facebookLogger", null);
    }
}
