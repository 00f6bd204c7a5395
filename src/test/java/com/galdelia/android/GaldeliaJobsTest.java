/*
 * Drives each public call of the attribution SDK as an app would and checks the form fields and
 * headers that reach the local tracking server. Each test gets an SDK pointed at that server
 * through atServer or connected from the base class and makes its calls. It then waits with
 * awaitRequests for requests on a path and inspects their decoded parameters. byParam indexes
 * requests by one parameter and withEvent filters them by event name. cached counts the SDK's
 * event cache by blocking on its asynchronous read. The nested provider answers as the Facebook
 * app's install referrer provider, so the session can carry a Meta referrer.
 */
package com.galdelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galdelia.android.enums.AppStoreTypeEnum;
import com.galdelia.android.model.Transaction;
import com.galdelia.android.store.GaldeliaDatasource;
import com.galdelia.android.store.SharedPrefsStore;
import com.galdelia.android.stub.TrackingServer;
import com.galdelia.android.utils.GaldeliaStartup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** One test per public job of the attribution SDK, called as an app calls it. */
public class GaldeliaJobsTest extends GaldeliaTestBase {

    @Test
    public void startupParamsAndTheConnectArgumentsReachTheSession() {
        // The provider is registered under the Facebook app's authority and package, so a lookup
        // through the package manager resolves to this class; create(meta) binds the instance to
        // that authority.
        ProviderInfo meta = new ProviderInfo();
        meta.authority = "com.facebook.katana.provider.InstallReferrerProvider";
        meta.packageName = "com.facebook.katana";
        meta.name = MetaReferrerProvider.class.getName();
        Robolectric.buildContentProvider(MetaReferrerProvider.class).create(meta);
        shadowOf(context.getPackageManager()).addOrUpdateProvider(meta);

        // The advertising id read on an earlier launch stands in when Play services give none.
        new GaldeliaDatasource(context).setAdvertisingIdInfo("ad-1", false);

        // The shared-secret variant with subversion 7; the session checked below carries
        // app_subversion 7 and a signature field.
        GaldeliaSDK sdk = atServer(GaldeliaSDK.getInstanceWithSharedSecretAppSubversion(context, KEY, "secret", 7));
        sdk.connect("myapp://offer?id=1", "OptIn");

        // The first /v0/event request is the session opened by connect. It holds the startup data:
        // the install referrer, the Meta referrer from the provider's row (its is_ct of 1 arrives
        // as clickthrough true) and the connect arguments.
        Map<String, String> session = awaitRequests("/v0/event", 1).get(0).params;
        assertEquals("utm_source=earlier", session.get("referrer"));
        assertEquals("fb-campaign", session.get("meta_referrer"));
        assertEquals("true", session.get("meta_referrer_clickthrough"));
        assertEquals("7", session.get("app_subversion"));
        // The deep link arrives encoded once: after the server decodes the form, what remains is
        // the URL-encoded link.
        assertEquals(URLEncoder.encode("myapp://offer?id=1", StandardCharsets.UTF_8), session.get("deeplink_url"));
        // advertising_id and limit_ad_tracking come from the values stored above; app_store is
        // googleplay when no store was set.
        assertEquals(Arrays.asList("ad-1", "false", "googleplay"),
                Arrays.asList(session.get("advertising_id"), session.get("limit_ad_tracking"), session.get("app_store")));
        assertNotNull(session.get("signature"));
    }

    @Test
    public void customEventsAreSentWithTheirValues() throws Exception {
        GaldeliaSDK sdk = connected();
        sdk.eventWithName("level_up");
        sdk.eventWithNameAndValue("score", "high");
        sdk.eventWithNameAndValue("coins", 50);

        // Four requests: the session from connected() plus the three custom events.
        List<TrackingServer.Request> sent = awaitRequests("/v0/event", 4);
        // Keyed by event name; the session has no event parameter and so sits under the null key.
        Map<String, TrackingServer.Request> events = byParam(sent, "event");
        assertFalse(events.get("level_up").params.containsKey("value"));
        assertEquals("high", events.get("score").params.get("value"));
        // An int value is sent as its decimal text, and an event without a value has no value
        // field at all.
        assertEquals("50", events.get("coins").params.get("value"));
        // The session and its events carry the app, the key as Basic authorization and one session id.
        String authorization = "Basic " + Base64.getUrlEncoder().encodeToString(KEY.getBytes(StandardCharsets.UTF_8));
        // Only the first request is checked for presence of the id; the loop then requires every
        // request to share it.
        assertNotNull(sent.get(0).params.get("session_id"));
        for (TrackingServer.Request request : sent) {
            assertEquals(context.getPackageName(), request.params.get("bundle_id"));
            assertEquals("android", request.params.get("platform"));
            assertEquals(authorization, request.header("Authorization"));
            assertEquals(sent.get(0).params.get("session_id"), request.params.get("session_id"));
        }
    }

    @Test
    public void purchasesCarryTheProductAndReceiptFields() throws Exception {
        GaldeliaSDK sdk = connected();
        // Four purchase forms: plain, with a Google receipt and signature, Amazon with separate
        // fields, and Amazon from a Transaction object.
        sdk.transaction("gem", "USD", 2, 0.99);
        sdk.transaction("gold", "EUR", 1, 4.99, "{\"orderId\":\"o-1\"}", "sig/1");
        sdk.transactionAmazon("coin", "USD", 1, 1.99, "r-1", "u-1", "amazon-data");
        sdk.transactionAmazon(new Transaction(AppStoreTypeEnum.AMAZON, "pass", "USD", 1, 2.99, "r-2", "u-2", null, ""));

        // Keyed by product_id, which is distinct for each of the four calls.
        Map<String, TrackingServer.Request> purchases = byParam(awaitRequests("/v0/purchase", 4), "product_id");
        Map<String, String> gem = purchases.get("gem").params;
        // Quantity and price arrive as the decimal texts of the int and double arguments.
        assertEquals(Arrays.asList("USD", "2", "0.99"), Arrays.asList(gem.get("currency"), gem.get("quantity"), gem.get("price")));
        Map<String, String> gold = purchases.get("gold").params;
        // Receipt and signature are encoded once, so the decoded form still holds their
        // URL-encoded texts.
        assertEquals(URLEncoder.encode("{\"orderId\":\"o-1\"}", StandardCharsets.UTF_8), gold.get("receipt"));
        assertEquals(URLEncoder.encode("sig/1", StandardCharsets.UTF_8), gold.get("signature"));
        Map<String, String> coin = purchases.get("coin").params;
        // The Amazon form sends receipt_id, user_id and receipt as separate fields.
        assertEquals(Arrays.asList("r-1", "u-1", "amazon-data"), Arrays.asList(coin.get("receipt_id"), coin.get("user_id"), coin.get("receipt")));
        assertEquals("r-2", purchases.get("pass").params.get("receipt_id"));
    }

    @Test
    public void adImpressionsGoToTheirNetworksPath() throws Exception {
        GaldeliaSDK sdk = connected();
        // Each network's call posts to its own path under /v0/ad_impressions, with its fields
        // nested under the network's name in brackets.
        sdk.eventAdImpressionAppLovin(new JSONObject("{\"ad_unit_id\":\"u-max\",\"revenue\":0.5}"));
        sdk.eventAdImpressionIronSource(new JSONObject("{\"auction_id\":\"a-1\",\"revenue\":0.1}"));
        sdk.eventAdImpressionHyperBid(new JSONObject("{\"adsource_id\":\"s-1\",\"publisher_revenue\":0.2}"));
        sdk.eventAdImpressionAdMob(new JSONObject("{\"ad_unit_id\":\"u-admob\",\"value_micros\":1250000}"));
        sdk.eventAdImpressionTopOn(new JSONObject("{\"adsource_id\":\"s-2\",\"publisher_revenue\":0.3}"));
        sdk.eventAdImpressionCAS(new JSONObject("{\"ad_unit_id\":\"u-cas\",\"revenue\":0.4}"));
        sdk.eventAdImpressionTradPlus(new JSONObject("{\"ad_unit_id\":\"u-tp\",\"revenue\":0.6}"));
        sdk.eventAdImpressionCloudX(new JSONObject("{\"ad_unit_id\":\"u-cx\",\"revenue\":0.7}"));
        sdk.eventAdImpressionCustom("{\"source\":\"house\",\"revenue\":0.8}");
        sdk.eventAdImpression("unity", new JSONObject("{\"placement\":\"p-1\",\"publisher_revenue\":0.9}"));

        assertEquals("u-max", awaitRequests("/v0/ad_impressions/max", 1).get(0).params.get("max[ad_unit_id]"));
        // AppLovin revenue is turned into micros: 0.5 × 1,000,000 = 500000.
        assertEquals("500000", awaitRequests("/v0/ad_impressions/max", 1).get(0).params.get("max[publisher_revenue_micro]"));
        assertEquals("a-1", awaitRequests("/v0/ad_impressions/ironsource", 1).get(0).params.get("ironsource[auction_id]"));
        assertEquals("s-1", awaitRequests("/v0/ad_impressions/hyperbid", 1).get(0).params.get("hyperbid[adsource_id]"));
        // AdMob micros are turned into a decimal: 1250000 / 1,000,000 = 1.25.
        assertEquals("1.25", awaitRequests("/v0/ad_impressions/admob", 1).get(0).params.get("admob[publisher_revenue_decimal]"));
        assertEquals("s-2", awaitRequests("/v0/ad_impressions/topon", 1).get(0).params.get("topon[adsource_id]"));
        assertEquals("u-cas", awaitRequests("/v0/ad_impressions/cas", 1).get(0).params.get("cas[ad_unit_id]"));
        assertEquals("u-tp", awaitRequests("/v0/ad_impressions/tradplus", 1).get(0).params.get("tradplus[ad_unit_id]"));
        // CloudX is checked by its mediation name rather than by a nested field.
        assertEquals("cloudx", awaitRequests("/v0/ad_impressions/cloudx", 1).get(0).params.get("ad_revenue_mediation"));
        // The custom impression goes to the bare plural path with its JSON keys as top-level
        // fields. The generic eventAdImpression with a network name goes to the singular path,
        // with its fields nested under that name.
        assertEquals("house", awaitRequests("/v0/ad_impressions", 1).get(0).params.get("source"));
        assertEquals("p-1", awaitRequests("/v0/ad_impression", 1).get(0).params.get("unity[placement]"));
    }

    @Test
    public void deeplinkAndAttributionComeFromTheUserData() {
        // The server's /v0/user answer feeds both callbacks: the deferred deep link and the
        // attribution map.
        server.setUserResponse("{\"ad_network\":\"net-a\",\"campaign_name\":\"spring\",\"deferred_deeplink_url\":\"myapp://promo\"}");
        GaldeliaSDK sdk = atServer(GaldeliaSDK.getInstance(context, KEY));
        AtomicReference<Map<String, String>> deeplink = new AtomicReference<>();
        AtomicReference<Map<String, String>> attribution = new AtomicReference<>();
        AtomicBoolean clicked = new AtomicBoolean();
        sdk.getDeeplink((clickedLink, firstLaunch, data) -> {
            clicked.set(clickedLink);
            deeplink.set(data);
        });
        sdk.getAttributionInfo(attribution::set);

        waitFor(() -> deeplink.get() != null && attribution.get() != null);
        // For this answer the deep-link callback reports a clicked link.
        assertTrue(clicked.get());
        assertEquals("myapp://promo", deeplink.get().get("deferred_deeplink_url"));
        assertEquals("spring", attribution.get().get("campaign_name"));
        // The user-data request carries the key as an api_key parameter.
        assertEquals(KEY, server.requests("/v0/user").get(0).params.get("api_key"));
    }

    @Test
    public void consentChoicesDecideWhatReachesTheServer() throws Exception {
        GaldeliaSDK sdk = connected();
        sdk.setCustomerUserId("user-1");
        // Opting out strips analytics_installation_id. optInParams lets customer_user_id through
        // despite the opt-out, and optOutParams drops device_model.
        sdk.optOut();
        sdk.optInParams(new String[]{"customer_user_id"});
        sdk.optOutParams(new String[]{"device_model"});
        sdk.setGoogleDMAParameters(true, false);
        sdk.eventWithName("opted_out");
        // Index 1, because the session is request 0 and the opted_out event is the second.
        Map<String, String> optedOut = awaitRequests("/v0/event", 2).get(1).params;
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(optedOut.containsKey("analytics_installation_id"),
                optedOut.containsKey("customer_user_id"), optedOut.containsKey("device_model")));
        // The DMA fields mirror the two arguments: ad_personalization true, ad_user_data false.
        assertEquals(Arrays.asList("true", "false"), Arrays.asList(optedOut.get("ad_personalization"), optedOut.get("ad_user_data")));

        sdk.optIn();
        // optIn brings back the install id and device model, while optOutGoogleDMA removes the DMA
        // fields.
        sdk.optOutGoogleDMA();
        sdk.eventWithName("opted_in");
        Map<String, String> optedIn = awaitRequests("/v0/event", 3).get(2).params;
        assertTrue(optedIn.containsKey("analytics_installation_id") && optedIn.containsKey("device_model"));
        assertFalse(optedIn.containsKey("ad_personalization"));

        // commit writes synchronously, so the CMP check below reads this string. With it,
        // optInOutUsingCMP returns false and the next event goes without the install id, carrying
        // the string as iab_tcf.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_PurposeConsents", "0111").commit();
        assertFalse(sdk.optInOutUsingCMP());
        sdk.optInGoogleDMA();
        sdk.eventWithName("by_cmp");
        Map<String, String> byCmp = awaitRequests("/v0/event", 4).get(3).params;
        assertFalse(byCmp.containsKey("analytics_installation_id"));
        assertEquals("0111", byCmp.get("iab_tcf"));
    }

    @Test
    public void conversionValueReachesItsPath() throws Exception {
        // The value 12 goes to its own path and arrives as conversion_value text.
        connected().updateConversionValue(12);
        assertEquals("12", awaitRequests("/v0/conversion-values", 1).get(0).params.get("conversion_value"));
    }

    @Test
    public void settingsAndTheUserProfileGoWithTheRequests() {
        GaldeliaSDK sdk = atServer(GaldeliaSDK.getInstance(context, KEY));
        sdk.setCustomerUserId("user-9");
        sdk.setAppStore(GaldeliaSDK.AppStoreType.amazon);
        sdk.appendAppSubversion(3);
        GaldeliaSDK.setWrapperVersion("2.0");
        // The store is read at startup, which each getInstance runs again.
        GaldeliaSDK.getInstance(context, KEY);
        // Connecting only after the repeated startup has completed lets the session read the
        // amazon store.
        waitFor(() -> ((GaldeliaStartup) field(sdk, "startup")).completed().get());
        sdk.connect();

        Map<String, String> session = awaitRequests("/v0/event", 1).get(0).params;
        assertEquals("user-9", sdk.getCustomerUserId());
        // The wrapper version is joined to the SDK's own version with a dash; session_count is 1
        // for this first session.
        assertEquals(Arrays.asList("user-9", "amazon", "3", "1.23.0-2.0", "1"), Arrays.asList(session.get("customer_user_id"),
                session.get("app_store"), session.get("app_subversion"), session.get("sdk_version"), session.get("session_count")));
        assertEquals(sdk.getAnalyticsInstallationId(), session.get("analytics_installation_id"));

        // Waiting for connectTask to clear makes the purchase follow the finished connect.
        waitFor(() -> field(sdk, "connectTask") == null);
        sdk.transaction("gem", "USD", 3, 1.5);
        // Profile updates are applied asynchronously, so the count is polled: one purchase makes
        // it 1, and the reset brings it back to 0.
        waitFor(() -> Integer.valueOf(1).equals(sdk.getUserProfileDictionary().get("iap_transaction_count")));
        assertEquals(1, sdk.getUserProfile().getIapTransactionCount());
        sdk.resetUserProfile();
        waitFor(() -> Integer.valueOf(0).equals(sdk.getUserProfileDictionary().get("iap_transaction_count")));
    }

    @Test
    public void serverErrorsAreCachedAndSentAgainClientErrorsAreNot() throws Exception {
        GaldeliaSDK sdk = connected();
        sdk.setCacheEventSetting(true);
        GaldeliaDatasource cache = new GaldeliaDatasource(context);
        // Each event call first reads the cache to replay it. The database is opened here, so that read answers
        // before the failed send below is stored; a late read would replay the stored row a second time.
        waitFor(() -> cached(cache) == 0);
        // 503 is a server error: the send fails and the event is stored in the cache.
        server.setStatus(503);
        sdk.eventWithName("lost");
        // Two requests: the session and the failed lost event.
        awaitRequests("/v0/event", 2);
        waitFor(() -> cached(cache) == 1);

        server.setStatus(200);
        sdk.eventWithName("next");
        // Four requests: the session, the failed lost, next, and the replayed lost; the replay is
        // the second lost request and carries retry_items 1.
        List<TrackingServer.Request> lost = withEvent(awaitRequests("/v0/event", 4), "lost");
        assertEquals("1", lost.get(1).params.get("retry_items"));
        waitFor(() -> cached(cache) == 0);

        // 400 is a client error: the event is not cached, so no replay follows.
        server.setStatus(400);
        sdk.eventWithName("refused");
        awaitRequests("/v0/event", 5);
        server.setStatus(200);
        sdk.eventWithName("last");
        // Once last has arrived, the pause gives any replay time to show; refused must still have
        // been sent only once.
        waitFor(() -> withEvent(server.requests("/v0/event"), "last").size() == 1);
        Thread.sleep(200);
        assertEquals(1, withEvent(server.requests("/v0/event"), "refused").size());
    }

    @Test
    public void aCachedPurchaseIsSentOnceMoreWithItsOwnFieldsHoweverManyCallsFollow() throws Exception {
        GaldeliaSDK sdk = connected();
        sdk.setCacheEventSetting(true);
        GaldeliaDatasource cache = new GaldeliaDatasource(context);
        // A failed purchase is cached like an event.
        server.setStatus(503);
        sdk.transaction("gem", "USD", 2, 0.99);
        awaitRequests("/v0/purchase", 1);
        waitFor(() -> cached(cache) == 1);

        server.setStatus(200);
        // Three events after recovery: the cached purchase must be replayed once in all, however
        // many calls could trigger the replay.
        sdk.eventWithName("a");
        sdk.eventWithName("b");
        sdk.eventWithName("c");
        awaitRequests("/v0/event", 4);
        waitFor(() -> cached(cache) == 0);
        Thread.sleep(200);
        // The replay carries the purchase's own fields, not those of the event that triggered it.
        Map<String, String> replay = awaitRequests("/v0/purchase", 2).get(1).params;
        assertEquals(Arrays.asList("gem", "USD", "2", "0.99"),
                Arrays.asList(replay.get("product_id"), replay.get("currency"), replay.get("quantity"), replay.get("price")));
    }

    @Test
    public void theReferrerBroadcastReachesTheSession() {
        // With the stored referrer removed, the broadcast is the only source of the session's
        // referrer.
        new SharedPrefsStore(context).remove("galdeliaGoogleInstallReferrer");
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", "utm_source=broadcast");
        // The assert checks that the first receiver resolved for this action and package is
        // InstallReferrerReceiver.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(InstallReferrerReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // onReceive is called directly and runs at once, rather than through a sent broadcast.
        new InstallReferrerReceiver().onReceive(context, broadcast);

        atServer(GaldeliaSDK.getInstance(context, KEY)).connect();
        assertEquals("utm_source=broadcast", awaitRequests("/v0/event", 1).get(0).params.get("referrer"));
    }

    /**
     * A later request with the same value overwrites an earlier one, and requests lacking the
     * parameter share the null key.
     */
    private static Map<String, TrackingServer.Request> byParam(List<TrackingServer.Request> requests, String name) {
        Map<String, TrackingServer.Request> found = new HashMap<>();
        for (TrackingServer.Request request : requests) {
            found.put(request.params.get(name), request);
        }
        return found;
    }

    /**
     * Keeps request order, so index 0 is the first send of that event.
     */
    static List<TrackingServer.Request> withEvent(List<TrackingServer.Request> requests, String event) {
        List<TrackingServer.Request> found = new ArrayList<>();
        for (TrackingServer.Request request : requests) {
            if (event.equals(request.params.get("event"))) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * getAllEvents answers through a callback; the future turns that into a count, and join blocks
     * until the callback has fired.
     */
    private static int cached(GaldeliaDatasource cache) {
        CompletableFuture<Integer> size = new CompletableFuture<>();
        cache.getAllEvents(events -> size.complete(events.size()));
        return size.join();
    }

    /** The Facebook app's install referrer provider. */
    public static class MetaReferrerProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row whatever the query: referrer fb-campaign with is_ct 1, which the session
            // reports as a clickthrough.
            MatrixCursor cursor = new MatrixCursor(new String[]{"install_referrer", "is_ct", "actual_timestamp"});
            cursor.addRow(new Object[]{"fb-campaign", 1, 1700000000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query serves data; the other operations answer null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
