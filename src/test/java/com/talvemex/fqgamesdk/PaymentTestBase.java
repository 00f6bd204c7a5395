package com.talvemex.fqgamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.braintreepayments.api.PayPal;
import com.funqueue.android.wyqdb.GameSdkTestBase;
import com.funqueue.android.wyqdb.MainActivity;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.login.LoginActivity;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The payment tests' part: a host game logged in as a visitor, the game's payment, and its pay callback. */
public abstract class PaymentTestBase extends GameSdkTestBase {
    /** What the game's pay callback heard, "ok:" or "fail:" before the message; null until then. */
    protected volatile String payResult;
    protected final IResult<String> payListener = new IResult<String>() {
        @Override
        public void onSuccess(String result) {
            payResult = "ok:" + result;
        }

        @Override
        public void onFail(String fail) {
            payResult = "fail:" + fail;
        }
    };

    @Before
    public void resetPayments() throws Exception {
        BillingClient.paidInTests = false;
        PayPal.paidInTests = false;
        ((List<?>) field(BillingClient.class, "owned").get(null)).clear();
        field(FacebookSdkHelper.class, "isLogin").set(null, false);
    }

    @After
    public void unpay() {
        BillingClient.paidInTests = false;
        PayPal.paidInTests = false;
    }

    /** Starts the host game, which inits the SDK and opens the login page; logs in there as a visitor. */
    protected Activity login() throws Exception {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity page = startUntil(LoginActivity.class);
        page.findViewById(AppUtils.getViewId("iv_checkbox")).performClick();
        page.findViewById(AppUtils.getViewId("visitor_login_iv")).performClick();
        waitFor(() -> isLoggedIn() && page.isFinishing());
        // whatever else the SDK started on the way (permission requests) is not part of the payment
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return host;
    }

    /** A payment the game fills in for the logged-in account. */
    protected static PaymentInfo payment(String cpBillNo, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setUid(SdkConfig.accountId);
        info.setCpBillNo(cpBillNo);
        info.setOrderAmount(amount);
        info.setProductCode("gem_100");
        info.setSubject("100 gems");
        info.setRoleId("r1");
        info.setRoleName("hero");
        info.setServerId("s1");
        return info;
    }

    private static boolean isLoggedIn() {
        try {
            return (boolean) field(FacebookSdkHelper.class, "isLogin").get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
