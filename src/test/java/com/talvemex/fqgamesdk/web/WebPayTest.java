/*
 * Covers the web pay flow. FqGame.pay posts an order and the test server answers with a web pay
 * address. WebPayActivity loads that address with the payment's fields as query parameters. When
 * the WebView is sent to the return link, the page checks checkPayResult and keeps checking until
 * the server marks the order paid. It then reports to the pay listener and finishes. Further cases
 * cover an order the server does not hold, a stopped server and a page destroyed while its check
 * is pending.
 */
package com.talvemex.fqgamesdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvemex.fqgamesdk.PaymentTestBase;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The web pay page for a payment the server sent to the web, and its check of the pay result. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest extends PaymentTestBase {

    /** The game pays; the server answers with a web pay address, where the page opens. */
    private ActivityController<WebPayActivity> payPage(Activity game, PaymentInfo info) {
        // The order count is taken before paying, so the wait ends once this payment's order
        // reaches the server.
        int orders = server.orders().size();
        server.webPayAddress = "https://pay.example.test/p";
        FqGame.pay(game, info, payListener);
        waitFor(() -> server.orders().size() > orders);
        // The page is then built directly with the same extras the pay flow is expected to use.
        return page(info);
    }

    private static ActivityController<WebPayActivity> page(PaymentInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPayActivity.class)
                .putExtra("paymentInfo", info).putExtra("paymentAddress", "https://pay.example.test/p");
        // setup() runs the activity through create, start and resume, so the WebView has loaded
        // the address.
        return Robolectric.buildActivity(WebPayActivity.class, intent).setup();
    }

    /** The player pays on the page, which reaches its result page and then its link back to the game. */
    private static void payAndReturn(WebPayActivity page) {
        WebView web = page.findViewById(AppUtils.getViewId("pay_wv"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Navigations are handed straight to the client, with no real page loads: the result page
        // first, then the return link.
        client.shouldOverrideUrlLoading(web, "https://pay.example.test/p/ok.html");
        client.shouldOverrideUrlLoading(web, string("return_game"));
    }

    @Test
    public void webPaymentIsConfirmedByTheServerThenReported() throws Exception {
        Activity game = login();
        PaymentInfo info = payment("bill-7", "0.99");
        info.setRoleName("Knight & Co");
        info.setSubject("100 gems 宝石");
        WebPayActivity page = payPage(game, info).get();
        // Reading the fields back through Uri decoding shows that the ampersand and the non-ASCII
        // subject survive encoding.
        Uri url = Uri.parse(shadowOf((WebView) page.findViewById(AppUtils.getViewId("pay_wv"))).getLastLoadedUrl());
        assertEquals("Knight & Co", url.getQueryParameter("roleName"));
        assertEquals("100 gems 宝石", url.getQueryParameter("subject"));
        assertEquals("bill-7", url.getQueryParameter("cpBillNo"));

        payAndReturn(page);
        waitFor(() -> server.bodies("checkPayResult").size() == 1); // not paid yet: checked again later
        server.orders().get(0).paid = true;
        // Moving the main clock forward five seconds runs the delayed recheck, which now finds the
        // order paid.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> payResult != null);
        assertEquals("ok:" + string("pay_success"), payResult);
        assertTrue(page.isFinishing());

        // a page closed while its order is still unpaid checks no more
        ActivityController<WebPayActivity> closed = payPage(game, payment("bill-8", "0.99"));
        payAndReturn(closed.get());
        // Three checks means two from the first payment (unpaid, then paid) and this page's first
        // unpaid one.
        waitFor(() -> server.bodies("checkPayResult").size() == 3);
        // After the destroy, the test idles ten seconds, sleeps for any reply in flight, then
        // idles again. The count stays at three.
        closed.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(3, server.bodies("checkPayResult").size());
    }

    @Test
    public void paymentsTheServerCannotConfirmFail() throws Exception {
        PaymentInfo info = payment("bill-9", "0.99");
        info.setUid("100001");
        // FqGame.pay is not called here, so the listener is set directly.
        FqGame.sIResultPay = payListener;
        WebPayActivity unknown = page(info).get(); // an order the server does not hold
        payAndReturn(unknown);
        waitFor(() -> payResult != null);
        assertEquals("fail:" + string("pay_error_tips"), payResult);
        assertTrue(unknown.isFinishing());

        payResult = null;
        // With the server down, the check request fails and is reported the same way as an unknown
        // order.
        server.stop();
        payAndReturn(page(info).get());
        waitFor(() -> payResult != null);
        assertEquals("fail:" + string("pay_error_tips"), payResult);
    }
}
