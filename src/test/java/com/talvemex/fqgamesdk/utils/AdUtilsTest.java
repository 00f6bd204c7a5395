/*
 * Drives the SDK's ad code through FqGame under Robolectric and checks two outputs: the callbacks
 * on a reward listener and the "type action" ad reports the test server receives. Before each
 * test, well-formed AdMob unit ids are put into gameStrings. Each test then inits the game and
 * waits for video and interstitial loads before showing, hiding or failing ads. Reports are sent
 * asynchronously, so checks on them poll through waitFor instead of asserting once. The region
 * test also replaces the public IP lookup with a local HTTP server to switch ads off.
 */
package com.talvemex.fqgamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenAd;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.talvemex.fqgamesdk.FqGameTestBase;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.result.OnAdVideoRewardListener;
import com.talvemex.fqgamesdk.view.adview.FloatingAdView;
import com.talvemex.fqgamesdk.view.adview.FloatingMagnetAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest extends FqGameTestBase {
    /**
     * Holds listener calls in order: "reward" for each close-and-reward and "failed" for each
     * failed show. Tests compare it with exact lists, so one extra callback fails them.
     */
    private final List<String> rewards = new ArrayList<>();
    private final OnAdVideoRewardListener listener = new OnAdVideoRewardListener() {
        @Override
        public void onAdVideoCloseAndReward() {
            rewards.add("reward");
        }

        @Override
        public void onAdVideoShowFailed() {
            rewards.add("failed");
        }
    };

    /**
     * Runs before each test. The error-path test also calls it midway to restore the ids it
     * overwrote with malformed ones.
     */
    @Before
    public void packageAdUnits() {
        gameStrings.put("fqad_admob_reward_placement", "ca-app-pub-1/101");
        gameStrings.put("fqad_admob_banner_placement", "ca-app-pub-1/102");
        gameStrings.put("fqad_admob_inter_placement", "ca-app-pub-1/103");
    }

    /** "type action" of each ad event the server was told of, in order. */
    private List<String> adActions() {
        List<String> actions = new ArrayList<>();
        // The server's bodies are read again on each call, so a waitFor polling this sees reports
        // as they arrive.
        for (JsonObject body : server.bodies("sendAdAction")) {
            actions.add(body.get("type").getAsString() + " " + body.get("action").getAsString());
        }
        return actions;
    }

    private void initAds() throws Exception {
        initGame();
        // Banner and native are not awaited. The first test asserts that both are still unloaded
        // after init.
        waitFor(() -> FqGame.isLoadComplete(game, FqGame.AD_TYPE_VIDEO) && FqGame.isLoadComplete(game, FqGame.AD_TYPE_INTER));
    }

    @Test
    public void rewardedVideoRewardsTheGame() throws Exception {
        initAds();
        assertFalse(FqGame.isLoadComplete(game, FqGame.AD_TYPE_BANNER));
        assertFalse(FqGame.isLoadComplete(game, FqGame.AD_TYPE_NATIVE));

        FqGame.showRewardedVideo(game, listener);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Moves the main looper clock forward by the ad's full play length, so the dismiss below
        // comes after the whole play time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FullScreenAd.PLAY_MILLIS));
        ad.dismiss();
        // reports travel in parallel: compared in sorted order
        List<String> expected = List.of("video load", "video load", "video request", "video request", "video reward", "video show");
        waitFor(() -> adActions().stream().filter(a -> a.startsWith("video")).sorted().collect(Collectors.toList()).equals(expected));
        assertEquals(List.of("reward"), rewards);
        assertTrue(FqGame.isLoadComplete(game, FqGame.AD_TYPE_VIDEO));
    }

    @Test
    public void interstitialShowsAndReloads() throws Exception {
        initAds();
        FqGame.showInterstitial(game);
        ShadowDialog.getLatestDialog().dismiss();
        // Two inter loads means the one from init plus one more after the dismiss.
        waitFor(() -> Collections.frequency(adActions(), "inter load") == 2 && adActions().contains("inter show"));
    }

    @Test
    public void bannerSitsOverTheResumedActivity() throws Exception {
        initAds();
        // The banner is attached to the activity's content view, which the parent assertion below
        // checks, so the activity is resumed first.
        resumeGame();
        FqGame.showBannerAd(game);
        waitFor(() -> FqGame.isLoadComplete(game, FqGame.AD_TYPE_BANNER));

        // FloatingAdView.get() returns a shared instance that holds both the floating view and the
        // banner container.
        FloatingMagnetAdView adView = FloatingAdView.get().getView();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(content, adView.getParent());
        assertTrue(FloatingAdView.get().getAdBanner().getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, FloatingAdView.get().getAdBanner().getVisibility());
        waitFor(() -> adActions().containsAll(List.of("banner request", "banner load", "banner show")));

        // Closing only sets the same view to GONE. The next show makes that same view VISIBLE
        // again.
        FqGame.closeBannerAd(game);
        assertEquals(View.GONE, adView.getVisibility());
        FqGame.showBannerAd(game);
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    // ---- error paths ----

    @Test
    public void noAdReadyOnlyToastsAndAFailedShowTellsTheGame() throws Exception {
        // malformed unit ids: their loads fail before any response
        gameStrings.put("fqad_admob_reward_placement", "ca-app-pub-1/x");
        gameStrings.put("fqad_admob_inter_placement", "ca-app-pub-1/y");
        initGame();
        waitFor(() -> adActions().containsAll(List.of("video error", "inter error")));
        assertFalse(FqGame.isLoadComplete(game, FqGame.AD_TYPE_VIDEO));
        FqGame.showRewardedVideo(game, listener);
        // With no video loaded, showing only toasts. The listener hears nothing at all, neither
        // reward nor failure.
        assertEquals("no reward ads ready", ShadowToast.getTextOfLatestToast());
        assertTrue(rewards.isEmpty());

        // Restores the well-formed ids and inits again, so a video is ready before the failed-show
        // case.
        packageAdUnits();
        initAds();
        // Once the activity is finishing, the show fails and the listener gets exactly one
        // "failed".
        game.finish();
        FqGame.showRewardedVideo(game, listener);
        assertEquals(List.of("failed"), rewards);
        // the ad that failed is dropped, and a fresh one loads
        assertFalse(FqGame.isLoadComplete(game, FqGame.AD_TYPE_VIDEO));
        waitFor(() -> FqGame.isLoadComplete(game, FqGame.AD_TYPE_VIDEO));
    }

    @Test
    public void placeholdersAndMainlandRegionLeaveAdsOff() throws Exception {
        // lookups counts answered IP lookups. The one-element arrays let the test change the
        // handler's answer between inits.
        AtomicInteger lookups = new AtomicInteger();
        String[] ip = {"8.8.8.8"};
        String[] page = {null}; // a whole answer in place of the usual one
        HttpServer ipServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ipServer.createContext("/", exchange -> {
            // By default the answer is a script line assigning cip. A non-null page[0] replaces
            // the whole answer.
            byte[] body = (page[0] != null ? page[0] : "var returnCitySN = {\"cip\": \"" + ip[0] + "\"};").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The count rises only after the response is closed, so waiting on it waits for a
            // finished lookup.
            lookups.incrementAndGet();
        });
        ipServer.start();
        // Port 0 lets the OS pick a free port. publicIpUrl is static, so the code under test reads
        // this address on each init.
        IpRegionChecker.publicIpUrl = "http://127.0.0.1:" + ipServer.getAddress().getPort() + "/";
        try {
            initAds(); // a region outside the mainland leaves ads on
            assertFalse(IpRegionChecker.isChina);
            // Four reports: a request and a load for each of video and inter.
            waitFor(() -> server.bodies("sendAdAction").size() == 4); // video and inter: request, load

            // an error page, or a block that is no JSON, gives no IP: ads stay on
            for (String answer : new String[]{"<html>Bad Gateway</html>", "var returnCitySN = {cip: };"}) {
                page[0] = answer;
                set(AdUtils.class, "rewardedAd", null);
                initGame();
                waitFor(() -> FqGame.isLoadComplete(game, FqGame.AD_TYPE_VIDEO));
            }
            page[0] = null;
            // Twelve is four per init over three inits (the first and the two bad answers). This
            // shows a failed lookup still loads both ads.
            waitFor(() -> server.bodies("sendAdAction").size() == 12);

            // With an address the checker places in the mainland, isChina turns true and no video
            // loads.
            ip[0] = "114.114.114.114";
            set(AdUtils.class, "rewardedAd", null);
            initGame();
            waitFor(() -> IpRegionChecker.isChina);
            assertFalse(FqGame.isLoadComplete(game, FqGame.AD_TYPE_VIDEO));

            // The flag is static and is reset by hand. With inter set to the string "null", the
            // fifth lookup happens, yet after a second of idling the report count is still twelve,
            // so this init sent no ad reports.
            IpRegionChecker.isChina = false;
            gameStrings.put("fqad_admob_inter_placement", "null");
            initGame();
            waitFor(() -> lookups.get() == 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(12, server.bodies("sendAdAction").size());
        } finally {
            // Runs in finally so the server's port is freed even when an assertion fails.
            ipServer.stop(0);
        }
    }
}
