/*
 * Checks the request signature helper against an HMAC-SHA256 computed in the test, then shows
 * which map entries feed the signature and which leave it unchanged.
 */
package com.galdelia.android.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import com.galdelia.android.utils.GaldeliaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// A plain Application: the app's own one would start the SDK with its own key.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamRulesTest {

    @Test
    public void signatureIsTheHmacOfTheSixIdentityFieldsKeyedByTheSharedSecret() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("bundle_id", "com.example.app");
        params.put("platform", "android");
        params.put("session_id", "s-1");
        params.put("sdk_version", "1.23.0");
        params.put("sent_at", "1700000000000");
        params.put("event", "login");

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The signed message joins the values with dots in this order: bundle_id, platform,
        // session_id, the literal text null, sdk_version, sent_at. The event value appears nowhere
        // in it.
        byte[] expected = mac.doFinal("com.example.app.android.s-1.null.1.23.0.1700000000000".getBytes(StandardCharsets.UTF_8));
        String signature = GaldeliaUtils.getHMACSignature(params, "secret");
        // The helper's result must equal the standard Base64 text of those bytes followed by one
        // trailing newline.
        assertEquals(Base64.getEncoder().encodeToString(expected) + "\n", signature);

        // A new event keeps the same signature, but sent_at one higher changes it, so only the
        // joined fields are signed.
        params.put("event", "purchase");
        assertEquals(signature, GaldeliaUtils.getHMACSignature(params, "secret"));
        params.put("sent_at", "1700000000001");
        assertNotEquals(signature, GaldeliaUtils.getHMACSignature(params, "secret"));
    }
}
