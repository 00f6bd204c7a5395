/*
 * Tests FqGame's Google Play payment flow against the test GameServer, the test BillingClient,
 * Adjust, the Facebook AppEventsLogger and a Galdelia TrackingServer. PaymentTestBase supplies
 * login, payment, payListener, string and server; payResult holds "ok:" or "fail:" followed by the
 * message the game heard. The server records created orders, their paid state and token, and each
 * request body by endpoint name (googleCreatePay, googleConsume). Trackers are switched on by
 * writing private static fields through reflection, and the test that does so resets them in
 * finally because statics outlive a test.
 */
package com.talvemex.fqgamesdk.googleutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.galdelia.android.GaldeliaSDK;
import com.galdelia.android.config.SDKConfigKeys;
import com.galdelia.android.stub.TrackingServer;
import com.google.gson.JsonObject;
import com.talvemex.fqgamesdk.PaymentTestBase;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.stub.GameServer;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.GaldeliaHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest extends PaymentTestBase {

    @Test
    public void paidPurchaseIsConsumedReportedAndConfirmedByTheServer() throws Exception {
        // login returns an activity whose user is already logged in.
        Activity game = login();
        // try-with-resources closes the tracking server when the test ends.
        try (TrackingServer tracking = new TrackingServer()) {
            galdeliaOn(game, tracking);
            // Installing a logger in the private static field is what makes the checkout event get
            // recorded; clearing the list leaves that event at index 0.
            field(FacebookSdkHelper.class, "facebookLogger").set(null, AppEventsLogger.newLogger(game));
            AppEventsLogger.loggedEvents.clear();
            // Setting initialized and the token directly makes AdjustUtils track revenue under
            // "recharge" without running its own set-up.
            field(AdjustUtils.class, "initialized").set(null, true);
            field(AdjustUtils.class, "rechargeEventToken").set(null, "recharge");
            // Adjust gets a sandbox config; clearing trackedEvents leaves the revenue event at
            // index 0.
            Adjust.onCreate(new AdjustConfig(game, "app-token", AdjustConfig.ENVIRONMENT_SANDBOX));
            Adjust.trackedEvents.clear();
            // Makes the billing client answer this purchase as paid.
            BillingClient.paidInTests = true;

            FqGame.pay(game, payment("bill-1", "0.99"), payListener);
            waitFor(() -> payResult != null);

            assertEquals("ok:" + string("pay_success"), payResult);
            // The first server order is the one this pay created.
            GameServer.Order order = server.orders().get(0);
            assertTrue(order.paid);
            // The consume body must carry the server's order id, the SDK account id and the
            // purchase token recorded on the order.
            JsonObject consume = server.bodies("googleConsume").get(0);
            assertEquals(order.orderId, consume.get("orderId").getAsString());
            assertEquals(SdkConfig.accountId, consume.get("uid").getAsString());
            assertEquals(order.payToken, consume.get("token").getAsString());
            // An empty owned list shows the purchase was also consumed on the billing side.
            assertTrue(owned().isEmpty());
            // The checkout event names the product "gem_100" and marks payment info available with
            // 1.
            Bundle checkout = AppEventsLogger.loggedEvents.get(0);
            assertEquals(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, checkout.getString(AppEventsLogger.EVENT_NAME));
            assertEquals("gem_100", checkout.getString(AppEventsConstants.EVENT_PARAM_CONTENT_ID));
            assertEquals(1, checkout.getInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE));
            AdjustEvent revenue = Adjust.trackedEvents.get(0);
            assertEquals("recharge", revenue.getEventToken());
            assertEquals("USD", revenue.getCurrency());
            // The Galdelia purchase report arrives at the tracking server on its own timing, so it
            // is awaited separately.
            waitFor(() -> !tracking.requests("/v0/purchase").isEmpty());
            assertEquals("gem_100", tracking.requests("/v0/purchase").get(0).params.get("product_id"));
        } finally {
            // Every static changed above, plus Adjust and the GaldeliaSDK singleton, goes back to
            // off so later tests start without these trackers.
            field(FacebookSdkHelper.class, "facebookLogger").set(null, null);
            field(AdjustUtils.class, "initialized").set(null, false);
            Adjust.onCreate(null);
            field(GaldeliaHelper.class, "initialized").set(null, false);
            field(GaldeliaHelper.class, "galdeliaSdk").set(null, null);
            field(GaldeliaSDK.class, "galdeliaSDK").set(null, null);
        }
    }

    /** The billing stand-in answers unpaid (the user cancels): the game hears the failure, nothing is consumed. */
    @Test
    public void unpaidPurchaseFailsAndLeavesTheOrderOpen() throws Exception {
        Activity game = login();

        FqGame.pay(game, payment("bill-2", "0.99"), payListener);
        waitFor(() -> payResult != null);

        // The billing refusal reaches the game as the pay_request_fail message.
        assertEquals("fail:" + string("pay_request_fail"), payResult);
        // The server created the order but never marked it paid.
        assertFalse(server.orders().get(0).paid);
        assertTrue(server.bodies("googleConsume").isEmpty());
    }

    /** ITEM_ALREADY_OWNED (7): the owned purchase of an earlier order is consumed and confirmed first. */
    @Test
    public void alreadyOwnedProductIsConsumedForItsOwnOrder() throws Exception {
        Activity game = login();
        FqGame.pay(game, payment("bill-3", "0.99"), payListener);
        // Only the server order of this first pay is needed; its result is discarded below.
        waitFor(() -> payResult != null);
        GameServer.Order earlier = server.orders().get(0);
        addOwned(new Purchase(new JSONObject().put("orderId", "GPA.1").put("productId", "gem_100")
                .put("purchaseToken", "token-3").put("packageName", game.getPackageName())
                .put("obfuscatedAccountId", SdkConfig.accountId).put("obfuscatedProfileId", earlier.orderId)
                .toString(), ""));
        // Reset so waitFor waits for the second pay's own result.
        payResult = null;

        FqGame.pay(game, payment("bill-4", "0.99"), payListener);
        waitFor(() -> payResult != null);

        assertEquals("ok:" + string("pay_success"), payResult);
        // The earlier order is marked paid with the owned purchase's token "token-3".
        assertTrue(earlier.paid);
        assertEquals("token-3", earlier.payToken);
        // The new order at index 1 stays unpaid: the owned purchase settled the earlier order
        // instead.
        assertFalse(server.orders().get(1).paid);
        assertTrue(owned().isEmpty());
    }

    /** A web address in the server's answer opens the browser instead of Play; returning to the game ends the wait. */
    @Test
    public void addressAnswerOpensTheBrowser() throws Exception {
        Activity game = login();
        // With webPayAddress set, the server's create-pay answer carries this URL.
        server.webPayAddress = "https://pay.example.test/p";

        FqGame.pay(game, payment("bill-5", "0.99"), payListener);
        Intent[] browser = new Intent[1];
        // The lambda stores the VIEW intent as it polls; once browser[0] is set the ||
        // short-circuits, so later polls drain no more intents.
        waitFor(() -> browser[0] != null || (browser[0] = nextView()) != null);

        assertEquals("https://pay.example.test/p", browser[0].getDataString());
        // A waiting dialog stays open while the browser is out; FqGame.onResume is what closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        FqGame.onResume(game);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paymentsNeedALoginAndACompleteOrder() throws Exception {
        // A fresh activity with no login.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FqGame.pay(game, payment("bill-6", "0.99"), payListener);
        FqGame.payPalPay(game, payment("bill-6", "0.99"), payListener);
        // Both pay and payPalPay are refused; idling lets their toast show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("please_login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(payResult);
        // peek leaves any started intent in the queue; none must exist.
        assertNull(nextIntent());

        game = login();
        // An empty first argument to payment makes the order incomplete, and the failure is set
        // before pay returns, since it is asserted without waitFor.
        FqGame.pay(game, payment("", "0.99"), payListener);
        assertEquals("fail:" + string("fill_in_completely"), payResult);
        // No create-pay request was sent for the incomplete order.
        assertTrue(server.bodies("googleCreatePay").isEmpty());
    }

    /** The next ACTION_VIEW the app started (other started activities are passed over), or null. */
    private static Intent nextView() {
        // Drains started activities until a VIEW appears; skipped intents are consumed and cannot
        // be read again.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private Intent nextIntent() {
        // Peeks, so the intent stays queued for later reads.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static List<Purchase> owned() throws Exception {
        // Returns BillingClient's private static owned list itself, so adding to it changes what
        // billing reports as owned.
        return (List<Purchase>) field(BillingClient.class, "owned").get(null);
    }

    /** An earlier purchase the Play Store still holds unconsumed (test only). */
    private static void addOwned(Purchase purchase) throws Exception {
        owned().add(purchase);
    }

    /** Switches GaldeliaHelper on (the app's token is "null") with an SDK pointed at the tracking stand-in. */
    private static void galdeliaOn(Activity game, TrackingServer tracking) throws Exception {
        // Clearing the singleton and connectSent makes getInstance build a fresh SDK.
        field(GaldeliaSDK.class, "galdeliaSDK").set(null, null);
        ((AtomicBoolean) field(GaldeliaSDK.class, "connectSent").get(null)).set(false);
        GaldeliaSDK sdk = GaldeliaSDK.getInstance(game.getApplicationContext(), "test-api-key");
        // The config object is private, so its set method is invoked by reflection to point the
        // base host at tracking.baseUrl().
        Object config = field(GaldeliaSDK.class, "config").get(sdk);
        config.getClass().getMethod("set", String.class, Object.class)
                .invoke(config, SDKConfigKeys.GaldeliaConfigKeyBaseHost, tracking.baseUrl());
        // Installs the SDK in GaldeliaHelper and marks it initialized, bypassing the helper's own
        // start-up.
        field(GaldeliaHelper.class, "galdeliaSdk").set(null, sdk);
        field(GaldeliaHelper.class, "initialized").set(null, true);
    }
}
