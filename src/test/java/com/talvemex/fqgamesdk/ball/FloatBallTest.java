/*
 * Logs a guest in through the host game with the init config enabling the float ball, then drives
 * the ball and the user-centre pages it opens. A WebView shadow records every URL loaded, so tests
 * can check the first page address, the uid it carries, and the javascript calls that later links
 * produce. Helpers find the ball among the host's content children, send raw touch events, and
 * hand URLs to a page's WebViewClient. They also answer the sign-in screens that bind links start.
 * ballEnabled and restoreUrls keep each test's config, recorded loads and environment URL changes
 * from reaching the next test.
 */
package com.talvemex.fqgamesdk.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.funqueue.android.wyqdb.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonParser;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.talvemex.fqgamesdk.FqGameTestBase;
import com.talvemex.fqgamesdk.common.FqDialogActivityForSwitchAccount;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.EnvironmentUrls;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.login.LoginActivity;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** The float ball after a login, and the user-centre pages it opens (links, binds, close buttons). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatBallTest.RecordingWebView.class)
public class FloatBallTest extends FqGameTestBase {

    /** Keeps every URL a WebView was asked to load, in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so it spans every WebView in the test; ballEnabled empties it before each test.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before the shadow's own handling, so the list keeps call order.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * The values as found before the test; restoreUrls writes them back, since the portrait test
     * overwrites both static fields.
     */
    private final String orientation = EnvironmentUrls.orientation;
    private final String webUrl = EnvironmentUrls.webUrl;
    private ActivityController<MainActivity> host;

    @Before
    public void ballEnabled() {
        // Overrides the base class's disabled setting, so a ball appears after login.
        server.initConfig.put("isFloatDisable", "0");
        LoginActivity.isSwitchAccount = false;
        RecordingWebView.loaded.clear();
    }

    @After
    public void restoreUrls() {
        EnvironmentUrls.orientation = orientation;
        EnvironmentUrls.webUrl = webUrl;
    }

    /** The host game starts, init runs, and on the first login page the player ticks the box and taps Guest. */
    private void loginAsVisitor() throws Exception {
        guest();
        // Waits until a ball has been attached to the host's content view after the guest login.
        waitFor(() -> ball() != null);
    }

    /**
     * Returned so a test with the ball disabled can wait for the login page to finish when no ball
     * appears.
     */
    private Activity guest() throws Exception {
        host = Robolectric.buildActivity(MainActivity.class).setup();
        Activity page = startUntil(LoginActivity.class);
        click(page, "iv_checkbox");
        click(page, "visitor_login_iv");
        return page;
    }

    /**
     * Scans only the direct children of the host's content view and returns the first ACFloatBall,
     * or null when none is attached.
     */
    private ACFloatBall ball() {
        ViewGroup content = host.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ACFloatBall) {
                return (ACFloatBall) content.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // Both the down time and the event time are 0, as is the meta state; only the action and
        // the coordinates vary between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void click(Activity a, String id) {
        // The id is resolved by name at run time, and idling afterwards runs whatever the click
        // posted to the main looper.
        a.findViewById(AppUtils.getResourceId(id, "id")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the ball and opens the user-centre page it starts. */
    private Activity openCentre() throws Exception {
        ACFloatBall ball = ball();
        // Down then up at one point, with no move in between, is the tap that opens the centre.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 160);
        touch(ball, MotionEvent.ACTION_UP, 10, 160);
        return startNext();
    }

    /** The page's WebView follows a link the page asked for; true when the app took it. */
    private static boolean link(Activity page, String id, String url) {
        WebView wv = page.findViewById(AppUtils.getResourceId(id, "id"));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Calls the client as the WebView would for a navigation; true means the page's code
        // handled the URL itself.
        boolean taken = client.shouldOverrideUrlLoading(wv, url);
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    private static String lastLoaded() {
        // Throws if nothing has been loaded yet, so callers use it only after the centre page has
        // loaded.
        return RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1);
    }

    /** The uid in the jsonData parameter of a user-centre URL. */
    private static String uidIn(String url) throws Exception {
        // The jsonData value is URL-decoded before parsing and the uid is read from its body
        // object. A missing parameter, body or uid throws.
        String json = URLDecoder.decode(Uri.parse(url).getQueryParameter("jsonData"), "UTF-8");
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("body").get("uid").getAsString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The sign-in screen the page started answers as a user would. */
    private static void answer(Activity page, int resultCode, Intent data) {
        // Takes the next activity the page started for a result and delivers the given code and
        // data to the page as that screen's reply.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ballShowsAfterLoginAndTapOpensTheUserCentre() throws Exception {
        loginAsVisitor();
        assertEquals(View.VISIBLE, ball().getVisibility());
        Activity page = openCentre();
        assertTrue(page instanceof FloatBallLandscapeActivity);
        // While the centre page is in front, the ball is hidden.
        assertEquals(View.GONE, ball().getVisibility());
        String url = RecordingWebView.loaded.get(0);
        // webUrl is a format string whose %s receives the language, here en; the JSON payload
        // follows as jsonData.
        assertTrue(url, url.startsWith(String.format(EnvironmentUrls.webUrl, "en") + "?jsonData="));
        assertEquals(SdkConfig.accountId, uidIn(url));
        // After the centre URL, the page's latest load is the javascript call that shows page 1.
        assertEquals("javascript:showPage(1)", lastLoaded());
    }

    @Test
    public void dragDocksToTheNearestEdgeThenShrinks() throws Exception {
        loginAsVisitor();
        ACFloatBall ball = ball();
        int width = DeviceUtils.getScreenWidth();
        int normal = ball.getLayoutParams().width;
        touch(ball, MotionEvent.ACTION_DOWN, 20, 170);
        touch(ball, MotionEvent.ACTION_MOVE, width - 40, 300);
        touch(ball, MotionEvent.ACTION_MOVE, width - 30, 300);
        touch(ball, MotionEvent.ACTION_UP, width - 30, 300);
        // Released near the right edge, the ball docks one pixel past flush right. For example,
        // with a width of 1080 and a ball width of 150, x is 1080 - 150 + 1 = 931.
        assertEquals(width - normal + 1, ball.getX(), 0.5);
        // Two seconds later it shrinks to an edge tab against the right side.
        waitFor(() -> ball.getLayoutParams().width < normal);
        // The narrower tab sits exactly against the right edge: x equals screen width minus its
        // new width.
        assertEquals(width - ball.getLayoutParams().width, ball.getX(), 0.5);
        touch(ball, MotionEvent.ACTION_DOWN, width - 10, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 40, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 30, 300);
        touch(ball, MotionEvent.ACTION_UP, 30, 300);
        // Dragged back to the left, the ball docks at x 0 and has its normal width again.
        assertEquals(0, ball.getX(), 0.5);
        assertEquals(normal, ball.getLayoutParams().width);
    }

    @Test
    public void ballHidesWhenUiHiddenInBackgroundAndAfterLogout() throws Exception {
        loginAsVisitor();
        // TRIM_MEMORY_UI_HIDDEN hides the ball, and the host's next resume shows it again.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(View.GONE, ball().getVisibility());
        host.pause().resume();
        assertEquals(View.VISIBLE, ball().getVisibility());
        // The app goes to the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                host.get().getPackageName(), 1, null);
        // The process is reported as cached, so the app looks backgrounded when the host stops,
        // and the ball hides.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) host.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        host.pause().stop();
        assertEquals(View.GONE, ball().getVisibility());
        host.restart().resume();
        assertEquals(View.VISIBLE, ball().getVisibility());
        FqGame.logout();
        // After logout the ball stays hidden even though the host resumes.
        host.pause().resume();
        assertEquals(View.GONE, ball().getVisibility());
        // The game's screen closes: the ball is released and its frames stop.
        ACFloatBall released = ball();
        host.pause().stop().destroy();
        // The ball was taken before destroy so its handler can still be read; no pending
        // animRunnable means its frame loop has stopped.
        Handler frames = (Handler) field(ACFloatBall.class, "animHandler").get(released);
        assertFalse(frames.hasCallbacks((Runnable) field(ACFloatBall.class, "animRunnable").get(released)));
    }

    @Test
    public void noBallWhenInitDisablesIt() throws Exception {
        // Set again here because ballEnabled has already put 0. Waiting for the login page to
        // finish shows the login went through, yet no ball was attached.
        server.initConfig.put("isFloatDisable", "1");
        Activity page = guest();
        waitFor(page::isFinishing);
        assertNull(ball());
    }

    @Test
    public void landscapeCentreLinks() throws Exception {
        loginAsVisitor();
        Activity page = openCentre();
        // Counted before returnGame, which must add exactly two loads.
        int loads = RecordingWebView.loaded.size();
        assertTrue(link(page, "fq_float_ball_wv", "app://returnGame"));
        assertEquals(loads + 2, RecordingWebView.loaded.size());
        assertTrue(link(page, "fq_float_ball_wv", "app://showPage-2"));
        assertEquals("javascript:showPage(2)", lastLoaded());
        // The copy link carries the text to copy, a bracketed marker, then the toast text; the
        // clipboard and the toast are checked below.
        assertTrue(link(page, "fq_float_ball_wv", "copy://CODE-42[fengqicopy]Code copied"));
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", clip.getText().toString());
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());
        // A tel link is taken by the app and starts an activity with that same URI as its data.
        assertTrue(link(page, "fq_float_ball_wv", "tel:12345"));
        assertEquals(Uri.parse("tel:12345"), nextStarted().getData());
        // Tabs answer once the page has loaded.
        WebView wv = page.findViewById(AppUtils.getResourceId("fq_float_ball_wv", "id"));
        // The page's dialogs are answered at once (not shown), so its script goes on.
        List<Boolean> alerts = new ArrayList<>();
        // The alert's receiver records its result, which must be true. Confirm and prompt are
        // checked through their shadows, and both must be cancelled.
        JsResult confirm = new JsResult(result -> { });
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        chrome.onJsAlert(wv, "", "saved", new JsResult(result -> alerts.add(result.getResult())));
        chrome.onJsConfirm(wv, "", "unbind?", confirm);
        chrome.onJsPrompt(wv, "", "name?", "", prompt);
        assertEquals(List.of(true), alerts);
        assertTrue(shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());
        // Reporting the first URL as finished makes the tab row respond. The tabs are the first
        // child of the WebView's parent, and the third tab shows page 3.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, RecordingWebView.loaded.get(0));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) wv.getParent()).getChildAt(0));
        tabs.getChildAt(2).performClick();
        assertEquals("javascript:showPage(3)", lastLoaded());
        // The back link finishes the page.
        assertTrue(link(page, "fq_float_ball_wv", "app://back"));
        assertTrue(page.isFinishing());
        // The close button reaches close(View) through the layout.
        Activity second = openCentreAgain();
        click(second, "fq_float_ball_wv_close_right");
        assertTrue(second.isFinishing());
        Activity third = openCentreAgain();
        // The switchAccount link finishes the page and starts the switch-account dialog activity.
        assertTrue(link(third, "fq_float_ball_wv", "app://switchAccount"));
        assertTrue(third.isFinishing());
        assertEquals(FqDialogActivityForSwitchAccount.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Taps the ball again once its one-second debounce has passed. */
    private Activity openCentreAgain() throws Exception {
        // Advances the main looper by one second of simulated time before tapping.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return openCentre();
    }

    @Test
    public void portraitCentreLoadsTheFormattedUrlAndFollowsItsLinks() throws Exception {
        // A portrait orientation with a test template; restoreUrls puts both originals back
        // afterwards.
        EnvironmentUrls.orientation = "PORTRAIT";
        EnvironmentUrls.webUrl = "https://centre.test/float/portrait/%s/userinfo.html";
        loginAsVisitor();
        Activity page = openCentre();
        // Portrait opens FloatBallActivity instead of the landscape page, so the view ids below
        // differ.
        assertTrue(page instanceof FloatBallActivity);
        String url = lastLoaded();
        assertTrue(url, url.startsWith("https://centre.test/float/portrait/en/userinfo.html?jsonData="));
        assertEquals(SdkConfig.accountId, uidIn(url));
        assertTrue(link(page, "float_ball_wv", "app://returnGame"));
        // Counting the centre URL, the portrait page has made two loads in all by now.
        assertEquals(2, RecordingWebView.loaded.size());
        assertTrue(link(page, "float_ball_wv", "tel:555"));
        assertEquals(Uri.parse("tel:555"), nextStarted().getData());
        assertTrue(link(page, "float_ball_wv", "app://close"));
        assertTrue(page.isFinishing());
        Activity second = openCentreAgain();
        click(second, "close_ball_btn");
        assertTrue(second.isFinishing());
        Activity third = openCentreAgain();
        assertTrue(link(third, "float_ball_wv", "app://switchAccount"));
        assertTrue(third.isFinishing());
        assertEquals(FqDialogActivityForSwitchAccount.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bindGoogleAnswersByServerCode() throws Exception {
        loginAsVisitor();
        Activity page = openCentre();
        int loads = RecordingWebView.loaded.size();
        // Each bind link starts a sign-in screen for a result, which answer then replies to.
        link(page, "fq_float_ball_wv", "app://bindGoogle");
        answer(page, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        // On success the server stores the Google id token as the account's binding, and the page
        // reloads with two more loads.
        waitFor(() -> string("bind_third_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("g-token", server.account(SdkConfig.accountId).bindings.get("google"));
        assertEquals(loads + 2, RecordingWebView.loaded.size()); // the page reloads
        link(page, "fq_float_ball_wv", "app://bindGoogle");
        answer(page, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        // Binding the same Google account again is answered with the already-bound toast.
        waitFor(() -> string("bind_third_exist").equals(ShadowToast.getTextOfLatestToast()));
        link(page, "fq_float_ball_wv", "app://bindGoogle");
        // Without an id token the bind ends with the failure toast.
        answer(page, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-2"));
        waitFor(() -> string("bind_third_fail").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bindFacebookAndLine() throws Exception {
        loginAsVisitor();
        Activity page = openCentre();
        link(page, "fq_float_ball_wv", "app://bindFackBook");
        answer(page, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-1").putExtra(LoginManager.EXTRA_TOKEN, "fb-token"));
        // The Facebook bind reaches the faceBookBind endpoint once; for facebook the server stores
        // the user id rather than the token.
        waitFor(() -> server.bodies("faceBookBind").size() == 1);
        waitFor(() -> string("bind_third_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fb-1", server.account(SdkConfig.accountId).bindings.get("facebook"));
        // Cleared so the test can show that the cancelled Line sign-in leaves no toast.
        ShadowToast.reset();
        link(page, "fq_float_ball_wv", "app://bindLine");
        answer(page, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        link(page, "fq_float_ball_wv", "app://bindLine");
        // An error extra from Line gives the network-failure toast without any wait.
        answer(page, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_ERROR, "denied"));
        assertEquals(string("login_fail_please_check_network"), ShadowToast.getTextOfLatestToast());
        link(page, "fq_float_ball_wv", "app://bindLine");
        answer(page, Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_USER_ID, "line-1").putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"));
        waitFor(() -> string("bind_third_success").equals(ShadowToast.getTextOfLatestToast()));
        // For Line the server stores the access token as the binding.
        assertEquals("line-token", server.account(SdkConfig.accountId).bindings.get("line"));
    }
}
