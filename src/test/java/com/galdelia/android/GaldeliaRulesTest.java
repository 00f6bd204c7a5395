/*
 * Checks the rules the public calls rest on, each against the local tracking server. Calls made
 * before the session are held and sent after it, and a repeat within a second is dropped. Failed
 * sends are queued by key and replayed on the next connect, each to its own path. Deep links end
 * up encoded exactly once, and an empty attribution answer is fetched again. Ad objects of any
 * class are read through their getters. Helpers read the SDK's requestQueue and connectTask fields
 * so tests can wait on its internal state. Impression and AdType provide the getters the network
 * helpers look up.
 */
package com.galdelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.galdelia.android.stub.TrackingServer;
import com.galdelia.android.userprofile.UserProfileManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the jobs rest on: the queue, retries, deep link encoding, user data retries, ad data. */
public class GaldeliaRulesTest extends GaldeliaTestBase {

    @Test
    public void callsBeforeConnectWaitForTheSessionAndRepeatsWithinASecondAreDropped() {
        GaldeliaSDK sdk = atServer(GaldeliaSDK.getInstance(context, KEY));
        sdk.setSessionTime(60_000);
        sdk.eventWithName("early");
        // Identical calls within a second: the second of each pair is dropped.
        sdk.eventWithName("early");
        sdk.transaction("gem", "USD", 1, 0.99);
        sdk.transaction("gem", "USD", 1, 0.99);
        // The XYZ purchase is not sent, so only the USD one reaches /v0/purchase.
        sdk.transaction("gem", "XYZ", 1, 0.99);

        List<TrackingServer.Request> events = awaitRequests("/v0/event", 2);
        // The session goes first, without an event field, even though early was called before
        // connect.
        assertFalse(events.get(0).params.containsKey("event"));
        assertEquals("early", events.get(1).params.get("event"));
        assertEquals("USD", awaitRequests("/v0/purchase", 1).get(0).params.get("currency"));

        // Within the session time a second connect opens no session.
        sdk.connect();
        sdk.eventWithName("later");
        events = awaitRequests("/v0/event", 3);
        assertEquals("later", events.get(2).params.get("event"));

        // The same product and price with another receipt is another purchase.
        sdk.transaction("gold", "EUR", 1, 4.99, "o-1", "s-1");
        // A different receipt keeps the second call from counting as a repeat, so three purchases
        // arrive in all.
        sdk.transaction("gold", "EUR", 1, 4.99, "o-2", "s-2");
        awaitRequests("/v0/purchase", 3);
    }

    @Test
    public void failedSendsAreQueuedAndSentOnTheirOwnPathAfterTheNextConnect() throws Exception {
        GaldeliaSDK sdk = connected();
        // With 500 answers, all four sends fail and land in requestQueue.
        server.setStatus(500);
        sdk.eventWithName("retry_me");
        sdk.updateConversionValue(5);
        sdk.transactionAmazon("coin", "USD", 1, 1.99, "r-1", "u-1", "{\"a\":\"b c\"}");
        sdk.eventAdImpressionCustom("{\"source\":\"house\",\"revenue\":0.8}");
        awaitRequests("/v0/conversion-values", 1);
        awaitRequests("/v0/event", 2);
        // An event is queued under its name and a conversion value under
        // requestConversionUpdate.5; four entries for the four failed calls.
        waitFor(() -> queue(sdk).containsKey("retry_me") && queue(sdk).containsKey("requestConversionUpdate.5") && queue(sdk).size() == 4);

        server.setStatus(200);
        // The next connect drains the queue, sending each entry to its own path.
        sdk.connect();
        assertEquals("5", awaitRequests("/v0/conversion-values", 2).get(1).params.get("conversion_value"));
        assertEquals(URLEncoder.encode("{\"a\":\"b c\"}", StandardCharsets.UTF_8), awaitRequests("/v0/purchase", 2).get(1).params.get("receipt"));
        assertEquals("house", awaitRequests("/v0/ad_impressions", 2).get(1).params.get("source"));
        List<TrackingServer.Request> events = awaitRequests("/v0/event", 4);
        // retry_me appears twice: the failed send and its replay.
        assertEquals(2, GaldeliaJobsTest.withEvent(events, "retry_me").size());
        for (TrackingServer.Request event : events) {
            // The conversion value was queued under an event-like key, yet it must never be
            // replayed as an event.
            assertFalse(String.valueOf(event.params.get("event")).startsWith("requestConversionUpdate"));
        }
    }

    @Test
    public void aDeepLinkIsSentWithOneLayerOfEncodingHoweverManyItCameWith() {
        String link = "myapp://offer?id=1&src=mail";
        String once = URLEncoder.encode(link, StandardCharsets.UTF_8);
        String twice = URLEncoder.encode(once, StandardCharsets.UTF_8);
        GaldeliaSDK sdk = atServer(GaldeliaSDK.getInstance(context, KEY));
        String[] given = {link, once, twice};
        for (int i = 0; i < given.length; i++) {
            // Each connect starts only after the previous connect task has cleared.
            waitFor(() -> connectTask(sdk) == null);
            sdk.connect(given[i]);
            // The stand-in decodes the form: what is left is the link encoded once.
            assertEquals(once, awaitRequests("/v0/event", i + 1).get(i).params.get("deeplink_url"));
        }

        // A lone percent sign in the link leaves the consent filter working.
        sdk.optOut();
        waitFor(() -> connectTask(sdk) == null);
        // 50% has a percent sign with no hex digits after it; the session sent while opted out
        // must still lack the install id.
        sdk.connect("myapp://offer?off=50%");
        assertFalse(awaitRequests("/v0/event", 4).get(3).params.containsKey("analytics_installation_id"));
    }

    @Test
    public void anEmptyAttributionAnswerIsAskedForAgain() throws Exception {
        // The empty object counts as no attribution, so the SDK asks /v0/user again.
        server.setUserResponse("{}");
        GaldeliaSDK sdk = connected();
        AtomicInteger calls = new AtomicInteger();
        AtomicReference<Map<String, String>> last = new AtomicReference<>();
        sdk.getAttributionInfo(info -> {
            calls.incrementAndGet();
            last.set(info);
        });
        awaitRequests("/v0/user", 1);
        // The answer changes only after the first request, so the second request gets the full
        // data.
        server.setUserResponse("{\"ad_network\":\"net-b\",\"click_id\":\"c-1\"}");

        waitFor(() -> last.get() != null && "net-b".equals(last.get().get("ad_network")));
        assertEquals("c-1", last.get().get("click_id"));
        // Two requests and two callbacks: the callback fires for the empty answer too.
        assertEquals(2, server.requests("/v0/user").size());
        assertEquals(2, calls.get());
    }

    @Test
    public void adObjectsAreReadThroughTheNetworkHelpersAndRepeatsAreDropped() throws Exception {
        GaldeliaSDK sdk = connected();
        Impression ad = new Impression();
        sdk.eventAdImpressionAppLovin(ad);
        // The same object twice counts as one impression; the text that is not JSON still sends a
        // request.
        sdk.eventAdImpressionAppLovin(ad);
        sdk.eventAdImpressionAppLovin("not json");
        sdk.eventAdImpressionIronSource(ad);
        sdk.eventAdImpressionHyperBid(ad);
        // AdMob reads the response id through getResponseInfo and turns value micros into a
        // decimal: 1500000 / 1,000,000 = 1.5.
        sdk.eventAdImpressionAdMob(ad, ad);
        sdk.eventAdImpressionTopOn(ad);
        sdk.eventAdImpressionCAS(ad);
        sdk.eventAdImpressionTradPlus(ad);
        sdk.eventAdImpressionCloudX(ad);

        List<TrackingServer.Request> max = awaitRequests("/v0/ad_impressions/max", 2);
        // The repeat is dropped; the text that does not parse is sent without impression fields.
        TrackingServer.Request withData = max.get(0).params.containsKey("max[ad_unit_id]") ? max.get(0) : max.get(1);
        assertFalse((withData == max.get(0) ? max.get(1) : max.get(0)).params.containsKey("max[ad_unit_id]"));
        // max[format] is read through getFormat().getDisplayName().
        assertEquals("REWARDED", withData.params.get("max[format]"));
        assertEquals("a-1", param("/v0/ad_impressions/ironsource", "ironsource[auction_id]"));
        assertEquals("s-1", param("/v0/ad_impressions/hyperbid", "hyperbid[adsource_id]"));
        assertEquals("r-1", param("/v0/ad_impressions/admob", "admob[response_id]"));
        assertEquals("1.5", param("/v0/ad_impressions/admob", "admob[publisher_revenue_decimal]"));
        assertEquals("s-1", param("/v0/ad_impressions/topon", "topon[adsource_id]"));
        // CAS reads the format from getAdType and sends it in lower case.
        assertEquals("rewarded", param("/v0/ad_impressions/cas", "cas[format]"));
        assertEquals("unit-1", param("/v0/ad_impressions/tradplus", "tradplus[ad_unit_id]"));
        assertEquals("net-1", param("/v0/ad_impressions/cloudx", "cloudx[network_name]"));
        // Ad revenue is added to the profile asynchronously, so it is polled.
        waitFor(() -> sdk.getUserProfile().getTotalILRDRevenueUSD() > 0);
    }

    @Test
    public void purchasesAndAdsQueuedBeforeConnectAreCountedOnceAndTheirReceiptsEncodedOnce() throws Exception {
        GaldeliaSDK sdk = atServer(GaldeliaSDK.getInstance(context, KEY));
        // The reset makes the counts below start from zero.
        sdk.resetUserProfile();
        sdk.transaction("gold", "EUR", 1, 4.99, "{\"orderId\":\"o-1\"}", "sig/1");
        sdk.transactionAmazon("coin", "USD", 1, 1.99, "r-1", "u-1", "{\"a\":\"b c\"}");
        sdk.eventAdImpressionAppLovin(new JSONObject("{\"ad_unit_id\":\"u-max\",\"revenue\":0.5}"));

        List<TrackingServer.Request> purchases = awaitRequests("/v0/purchase", 2);
        // Purchase order is not fixed: g is the index of gold and 1 - g that of coin.
        int g = "gold".equals(purchases.get(0).params.get("product_id")) ? 0 : 1;
        Map<String, String> gold = purchases.get(g).params, coin = purchases.get(1 - g).params;
        // Receipts queued before connect are encoded once, and not again when the queue is sent.
        assertEquals(URLEncoder.encode("{\"orderId\":\"o-1\"}", StandardCharsets.UTF_8), gold.get("receipt"));
        assertEquals(URLEncoder.encode("sig/1", StandardCharsets.UTF_8), gold.get("signature"));
        assertEquals(URLEncoder.encode("{\"a\":\"b c\"}", StandardCharsets.UTF_8), coin.get("receipt"));
        awaitRequests("/v0/ad_impressions/max", 1);
        // Profile updates run in order on one thread: once the probe (recorded, not sent) shows, the rest have run.
        sdk.transaction("probe", "XYZ", 1, 1.0);
        waitFor(() -> String.valueOf(sdk.getUserProfileDictionary().get("iap_revenue_by_currency")).contains("XYZ"));
        // Three transactions: gold, coin and the probe, so each queued purchase is counted once;
        // the revenue of 0.5 comes from the single AppLovin impression.
        assertEquals(3, sdk.getUserProfileDictionary().get("iap_transaction_count"));
        assertEquals(0.5, (Double) sdk.getUserProfileDictionary().get("total_ilrd_revenue_usd"), 1e-9);
    }

    @Test
    public void theProfileSessionFollowsTheAppWhenTheSdkStartsInAStartedScreen() {
        // The screen is already started when getInstance runs, so the SDK must take up a session
        // that is already in the foreground.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        GaldeliaSDK sdk = GaldeliaSDK.getInstance(context, KEY);
        sdk.resetUserProfile();
        long timeout = UserProfileManager.getSessionTimeoutMs();
        // With a zero timeout any return counts as a new session; finally restores the static
        // timeout for the tests that follow.
        UserProfileManager.setSessionTimeoutMs(0);
        try {
            // Away and back: with no timeout the session is a new one.
            screen.pause().stop();
            screen.start().resume();
            // The count reaches 2: the started screen's session, then the one after returning.
            waitFor(() -> sdk.getUserProfile().getSessionCount() == 2);
        } finally {
            UserProfileManager.setSessionTimeoutMs(timeout);
        }
    }

    private String param(String path, String name) {
        return awaitRequests(path, 1).get(0).params.get(name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> queue(GaldeliaSDK sdk) {
        return (Map<String, Object>) field(sdk, "requestQueue");
    }

    private static Object connectTask(GaldeliaSDK sdk) {
        return field(sdk, "connectTask");
    }

    /** An impression object with the getters (and, for TradPlus, the fields) the network helpers read. */
    public static class Impression {
        public String tpAdUnitId = "unit-1";
        public String ecpm = "0.25";

        public Double getRevenue() { return 0.5; }
        public String getNetworkName() { return "net-1"; }
        public String getAdUnitId() { return "unit-1"; }
        /**
         * getFormat and getResponseInfo return this, so nested reads come back to the same object.
         */
        public Impression getFormat() { return this; }
        public String getDisplayName() { return "REWARDED"; }
        public String getAuctionId() { return "a-1"; }
        public String getAdsourceId() { return "s-1"; }
        public Double getPublisherRevenue() { return 0.2; }
        /**
         * 1500000 micros gives the AdMob decimal of 1.5 checked above.
         */
        public Long getValueMicros() { return 1500000L; }
        public Integer getPrecisionType() { return 1; }
        public String getCurrencyCode() { return "USD"; }
        public Impression getResponseInfo() { return this; }
        public String getResponseId() { return "r-1"; }
        public String getIdentifier() { return "unit-1"; }
        public Double getCpm() { return 0.3; }
        public Integer getPriceAccuracy() { return 1; }
        public AdType getAdType() { return AdType.REWARDED; }
    }

    public enum AdType {
        REWARDED;

        public Integer toFlag() { return 4; }
    }
}
