/*
 * Covers the first login page. None of its login buttons work until the privacy box is ticked, and
 * the privacy text opens the policy screen. A visitor login saves the account in the local
 * database, sets the login flag, reports the user to the game and closes the page. A visitor login
 * the server refuses, or one that hits a network error, shows its toast and leaves the page open.
 * All driving goes through LoginTestBase's helpers.
 */
package com.talvemex.fqgamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.login.first.FirstLoginFragment;
import com.talvemex.fqgamesdk.login.first.UserPrivacy;
import com.talvemex.fqgamesdk.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the first login page, its privacy gate, and the visitor login. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginTest extends LoginTestBase {

    @Test
    public void privacyBoxGatesEveryButtonAndTheTextOpensThePolicy() throws Exception {
        LoginActivity login = openLogin();
        assertTrue(shown(login) instanceof FirstLoginFragment);
        // All five buttons are pressed without agreeing; each must show the privacy toast, and
        // none may reach the server.
        for (String button : new String[]{"visitor_login_iv", "fq_account_login_iv", "line_login_iv", "linearlayout_fackbook", "google_login_iv"}) {
            click(login, button);
            assertEquals(string("please_agree_privacy_agreement"), toast());
        }
        assertTrue(server.calls().isEmpty());
        click(login, "user_privacy");
        // next() plays the start of the policy screen, so its close button can be pressed.
        UserPrivacy privacy = next(UserPrivacy.class);
        click(privacy, "user_close_ball_btn");
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void visitorLoginSavesTheAccountReportsItAndCloses() throws Exception {
        LoginActivity login = openLogin();
        agree(login);
        click(login, "visitor_login_iv");
        waitFor(() -> loggedIn != null);
        // The uid passed to the game finds the account on the server, which must be a visitor.
        GameServer.Account visitor = server.account(loggedIn.getUid());
        assertEquals("visitor", visitor.kind);
        assertTrue(login.isFinishing());
        // The visitor account is saved as one row in the local account database.
        Cursor saved = AccountDao.queryAccount(visitor.uid);
        assertEquals(1, saved.getCount());
        saved.close();
        assertTrue(flag("isLogin"));
        assertNull(failed);
    }

    @Test
    public void visitorFailuresShowTheirMessageAndKeepThePage() throws Exception {
        // visitorLogin creates this device's visitor account. It is then closed on the server and
        // forgotten locally, so the next visitor login is refused with register_exception.
        server.account(visitorLogin()).closed = true;
        RuntimeEnvironment.getApplication().deleteDatabase("account.db");
        LoginActivity login = openLogin();
        agree(login);
        click(login, "visitor_login_iv");
        waitFor(() -> string("register_exception").equals(toast()));
        // With the server down, the same button ends in a network error and the login_fail toast.
        server.stop();
        click(login, "visitor_login_iv");
        waitFor(() -> string("login_fail").equals(toast()));
        assertFalse(login.isFinishing());
    }
}
