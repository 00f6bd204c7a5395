/*
 * Checks which URL WebGameActivity loads and how it handles Back. When serverStatus is "1", it
 * loads the h5GameUrl that init stored. Otherwise it uses the sH5GameUrl saved in the "data"
 * preferences, or a fixed default when that value is not usable. Back steps through page history
 * while there is any; at the first page it shows a quit dialog instead. The first test also checks
 * that JavaScript is on and that the WebView is destroyed with the activity.
 */
package com.talvemex.fqgamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.talvemex.fqgamesdk.FqGameTestBase;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebGameActivityTest extends FqGameTestBase {
    /**
     * A single key-down event for Back, reused for each onKeyDown call.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private static WebView webView(WebGameActivity activity) {
        // The view id is looked up by resource name through AppUtils rather than through a
        // generated R field.
        return activity.findViewById(AppUtils.getResourceId("web_game_view", "id"));
    }

    @Test
    public void gameUrlFromInitIsLoadedAndBackWalksHistory() throws Exception {
        // initGame runs init against this config, after which FqGame.getH5GameUrl returns the URL.
        server.initConfig.put("h5GameUrl", "http://127.0.0.1:1/h5/index.html");
        initGame();
        assertEquals("http://127.0.0.1:1/h5/index.html", FqGame.getH5GameUrl());

        // Set by hand because the activity reads this field directly; "1" selects the URL from
        // init.
        SdkConfig.serverStatus = "1"; // the server's H5 switch, as init stores it
        ActivityController<WebGameActivity> controller = Robolectric.buildActivity(WebGameActivity.class).setup();
        WebGameActivity activity = controller.get();
        WebView web = webView(activity);
        assertEquals("http://127.0.0.1:1/h5/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // With history available, Back is consumed (onKeyDown returns true) and the page goes back
        // exactly once.
        shadowOf(web).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The page goes with the screen.
        controller.pause().stop().destroy();
        // Destroying through the controller checks that the WebView is destroyed along with the
        // activity.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    // ---- other branches ----

    @Test
    public void storedOrDefaultUrlAndExitDialogAtTheFirstPage() throws Exception {
        // "0" makes the activity take its URL from the "data" preferences instead of from init.
        SdkConfig.serverStatus = "0";
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("sH5GameUrl", "http://127.0.0.1:1/stored/").commit();
        WebGameActivity stored = Robolectric.buildActivity(WebGameActivity.class).setup().get();
        assertEquals("http://127.0.0.1:1/stored/", shadowOf(webView(stored)).getLastLoadedUrl());

        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("sH5GameUrl", "http:/x").commit();
        // The malformed stored value "http:/x" is passed over, and the default URL is loaded
        // instead.
        WebGameActivity fallback = Robolectric.buildActivity(WebGameActivity.class).setup().get();
        assertEquals("http://h5game.example/", shadowOf(webView(fallback)).getLastLoadedUrl());

        shadowOf(webView(fallback)).setCanGoBack(false);
        // With no history, Back is not consumed: onKeyDown returns false, shows the quit dialog
        // and never calls goBack.
        assertFalse(fallback.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Quit the game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, shadowOf(webView(fallback)).getGoBackInvocations());
    }
}
