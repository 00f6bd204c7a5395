/*
 * Checks Google, Facebook and LINE sign-in from the first login page, and logout clearing both
 * Google and Facebook sessions. tap opens the page, ticks the privacy box and presses a button,
 * and answer then returns a result to the sign-in activity the page started and idles the main
 * looper so the page handles it. Success tests check the request body the server got, the account
 * kind the server created and the login type saved in account.db. Failure tests check that the
 * page stays open, which listener result the game saw, and for cancellations that the server got
 * no requests.
 */
package com.talvemex.fqgamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.database.Cursor;

/** Google, Facebook and LINE login from the first login page, and FqGame.logout signing out of both. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest extends LoginTestBase {

    /** Opens the first login page, ticks the privacy box and taps one of the third-party buttons. */
    private LoginActivity tap(String button) throws Exception {
        LoginActivity page = openLogin();
        agree(page);
        click(page, button);
        return page;
    }

    /** The sign-in screen the page started answers as a user would. */
    private static Intent answer(Activity page, int resultCode, Intent data) {
        // The button must have started an activity for a result, and that is the one answered
        // here.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The result is delivered to the page as if the sign-in screen had returned it.
        shadowOf(page).receiveResult(started.intent, resultCode, data);
        // Idling runs any work the page posted while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is returned so a test can inspect what the page asked for, such as
        // Facebook's permissions.
        return started.intent;
    }

    private static String savedLoginType(String uid) {
        // The account is looked up by uid, and moveToFirst must find a row or the test fails.
        Cursor c = AccountDao.queryAccount(uid);
        assertTrue(c.moveToFirst());
        String type = c.getString(c.getColumnIndexOrThrow("login_type"));
        c.close();
        return type;
    }

    @Test
    public void googleLoginSendsIdTokenAndSavesAccount() throws Exception {
        LoginActivity page = tap("google_login_iv");
        answer(page, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        waitFor(() -> loggedIn != null);
        // The Google id token is sent in the idToken field of the googleLogin body.
        assertEquals("g-token", server.bodies("googleLogin").get(0).get("idToken").getAsString());
        GameServer.Account account = server.account(loggedIn.getUid());
        assertEquals("google", account.kind);
        // A Google account is saved with login type "1", while Facebook below saves "0".
        assertEquals("1", savedLoginType(account.uid));
        assertTrue(page.isFinishing());
    }

    @Test
    public void facebookLoginGoesThroughTheLoginButtonCallback() throws Exception {
        LoginActivity page = tap("linearlayout_fackbook");
        Intent asked = answer(page, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-1").putExtra(LoginManager.EXTRA_TOKEN, "fb-token"));
        // The page asks Facebook for the email permission first.
        assertEquals("email", asked.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).get(0));
        waitFor(() -> loggedIn != null);
        // Facebook sends both the user id as playerid and the token as idToken.
        assertEquals("fb-1", server.bodies("faceBookLogin").get(0).get("playerid").getAsString());
        assertEquals("fb-token", server.bodies("faceBookLogin").get(0).get("idToken").getAsString());
        assertEquals("facebook", server.account(loggedIn.getUid()).kind);
        assertEquals("0", savedLoginType(loggedIn.getUid()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void lineLoginSendsAccessToken() throws Exception {
        LoginActivity page = tap("line_login_iv");
        answer(page, Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_USER_ID, "line-1").putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"));
        waitFor(() -> loggedIn != null);
        assertEquals("line-token", server.bodies("lineLogin").get(0).get("idToken").getAsString());
        assertEquals("line", server.account(loggedIn.getUid()).kind);
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancelledOrFailedSignInsLeaveThePageOpen() throws Exception {
        // Google cancel: the game hears login_fail, the page stays.
        LoginActivity page = tap("google_login_iv");
        answer(page, Activity.RESULT_CANCELED, null);
        // A Google cancel reports login_fail at once, with no wait.
        assertEquals(string("login_fail"), failed);
        // Facebook cancel and error, LINE cancel and error: only logged.
        failed = null;
        click(page, "linearlayout_fackbook");
        answer(page, Activity.RESULT_CANCELED, null);
        click(page, "linearlayout_fackbook");
        answer(page, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));
        click(page, "line_login_iv");
        answer(page, Activity.RESULT_CANCELED, null);
        click(page, "line_login_iv");
        answer(page, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_ERROR, "denied"));
        // None of the four Facebook or LINE outcomes reports to the game, and none logs in.
        assertNull(failed);
        assertNull(loggedIn);
        assertFalse(page.isFinishing());
        // No cancelled or failed sign-in, the Google one included, sent anything to the server.
        assertTrue(server.calls().isEmpty());
    }

    @Test
    public void serverRefusalReportsLoginFail() throws Exception {
        LoginActivity page = tap("google_login_iv");
        // A Google account without an id token: the server refuses it.
        answer(page, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-2"));
        // The server refuses a Google login with no id token, and the game hears login_fail.
        waitFor(() -> failed != null);
        assertEquals(string("login_fail"), failed);
        assertNull(loggedIn);
        assertFalse(page.isFinishing());
    }

    @Test
    public void logoutSignsOutOfGoogleAndFacebook() throws Exception {
        LoginActivity page = tap("google_login_iv");
        answer(page, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-3").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token-3"));
        waitFor(() -> loggedIn != null);
        // A Facebook token with the largest expiry gives logout a live Facebook session to clear.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "app", "fb-3", Long.MAX_VALUE));
        FqGame.logout();
        assertNull(GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(string("please_login_exit"), toast());
    }
}
