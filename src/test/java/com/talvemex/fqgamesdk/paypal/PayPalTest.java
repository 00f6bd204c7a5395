/*
 * Checks FqGame.payPalPay against the test server: a paid payment, a cancelled one, and an order
 * with no amount. Each test logs in through PaymentTestBase, starts a payment, and takes the next
 * started activity as the PayPal screen. The pay listener stores an "ok:" or "fail:" string in
 * payResult. PayPal.paidInTests decides whether PayPal answers as paid, and that choice determines
 * whether the SDK sends the payPalPay confirmation to the server.
 */
package com.talvemex.fqgamesdk.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.braintreepayments.api.PayPal;
import com.google.gson.JsonObject;
import com.talvemex.fqgamesdk.PaymentTestBase;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayPalTest extends PaymentTestBase {

    @Test
    public void paidPayPalPaymentIsConfirmedByTheServer() throws Exception {
        Activity game = login();
        // With paidInTests set, PayPal answers paid, so the SDK goes on to confirm the payment
        // with the server.
        PayPal.paidInTests = true;

        FqGame.payPalPay(game, payment("bill-p1", "4.99"), payListener);
        Activity payPal = startNext();
        waitFor(() -> payResult != null);

        assertEquals("ok:" + string("pay_success"), payResult);
        // The first order the server created is now marked paid.
        GameServer.Order order = server.orders().get(0);
        assertTrue(order.paid);
        JsonObject pay = server.bodies("payPalPay").get(0);
        // The confirmation carries the order id, the logged-in accountId as uid, and the order's
        // payToken as the nonce.
        assertEquals(order.orderId, pay.get("orderId").getAsString());
        assertEquals(SdkConfig.accountId, pay.get("uid").getAsString());
        assertEquals(order.payToken, pay.get("nonce").getAsString());
        assertTrue(payPal.isFinishing());
    }

    /** The PayPal stand-in answers unpaid: the user leaves PayPal without paying. */
    @Test
    public void cancelledPayPalPaymentFails() throws Exception {
        Activity game = login();

        FqGame.payPalPay(game, payment("bill-p2", "4.99"), payListener);
        Activity payPal = startNext();
        waitFor(() -> payResult != null);

        // An unpaid answer is reported as a user cancel, and no confirmation reaches the server.
        assertEquals("fail:user cancel pay", payResult);
        assertFalse(server.orders().get(0).paid);
        assertTrue(server.bodies("payPalPay").isEmpty());
        assertTrue(payPal.isFinishing());
    }

    @Test
    public void incompletePayPalOrderIsRefusedBeforeTheServer() throws Exception {
        Activity game = login();

        // An empty amount makes the order incomplete.
        FqGame.payPalPay(game, payment("bill-p3", ""), payListener);
        Activity payPal = startNext();

        // The refusal arrives before any wait, and no payPalOrder request was made.
        assertEquals("fail:" + string("fill_in_completely"), payResult);
        assertTrue(payPal.isFinishing());
        assertTrue(server.bodies("payPalOrder").isEmpty());
    }
}
