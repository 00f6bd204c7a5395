/*
 * Drives the SDK's phone screens end to end under Robolectric against the in-process GameServer:
 * logging in with a new number by SMS code, recovering a known number's password, and binding a
 * phone to a saved visitor. Each test seeds a saved account, a server account or a preference,
 * opens the login activity, waits out the login delay, and then clicks and types by view id name.
 * It then checks the toast shown, the fragment on screen and what the server recorded.
 * phoneLoginPage reaches the phone page through a stale saved token, and enterCode asks for a code
 * and waits for the send's answer before typing. Tests reset the base class's loggedIn field to
 * null before each login they wait for.
 */
package com.talvemex.fqgamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.config.EnvironmentUrls;
import com.talvemex.fqgamesdk.login.phone.PhoneLoginFragment;
import com.talvemex.fqgamesdk.login.phone.again.PhoneLoginAgainFragment;
import com.talvemex.fqgamesdk.login.phone.bind.AskBindPhoneFragment;
import com.talvemex.fqgamesdk.login.phone.bind.BindPhoneFragment;
import com.talvemex.fqgamesdk.login.phone.recover.RecoverPwdFragment;
import com.talvemex.fqgamesdk.login.phone.register.PhoneRegisterFragment;
import com.talvemex.fqgamesdk.stub.GameServer;
import com.talvemex.fqgamesdk.utils.Md5Utils;
import com.talvemex.fqgamesdk.utils.PreferenceStore;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Jobs 6, 7 and 8: phone login (new and known numbers), password recovery, and binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest extends LoginTestBase {

    /** A saved phone login whose token the server no longer knows: the login page opens the phone login. */
    private LoginActivity phoneLoginPage(String phone) throws Exception {
        // The saved token "stale" is unknown to the server, so the saved login fails and the page
        // falls back to phone login with this number filled in.
        AccountDao.saveAccount("1", phone, "", "stale", string("login_type_check_token"), phone, false);
        LoginActivity login = openLogin();
        // The saved login starts only after the delay, so without this step the phone fragment
        // never appears.
        afterLoginDelay();
        waitFor(() -> shown(login) instanceof PhoneLoginFragment);
        return login;
    }

    /** Presses "get code" and types the code the server sent (wrong: another one). */
    private void enterCode(LoginActivity login, String phone, boolean wrong) {
        // Clearing earlier toasts makes the wait below match only the answer to this send, not a
        // toast left from a previous step.
        ShadowToast.reset();
        click(login, "get_verification_code_btn");
        // the send's answer (sent, or still valid) shows before the code is typed, so no late toast hides a later one
        waitFor(() -> string("verification_code_sent").equals(toast()) || string("verification_code_exist").equals(toast()));
        assertFalse(view(login, "get_verification_code_btn").isEnabled()); // counting down
        // Prefixing "x" makes the typed code differ from the one the server issued, so the server
        // answers with verification_code_error.
        type(login, "verification_code_et", wrong ? "x" + server.smsCode(phone) : server.smsCode(phone));
    }

    @Test
    public void newNumberLogsInBySmsThenItsTokenLogsInAgain() throws Exception {
        LoginActivity login = phoneLoginPage("13800000002");
        // Each pair is an input and the name of the toast it must raise: empty, ten digits, a
        // country prefix, and a trailing letter.
        String[][] bad = {{"", "phone_number_can_not_be_empty"}, {"1234567890", "please_enter_the_correct_phone_number"},
                {"+8613800000000", "please_enter_the_correct_phone_number"}, {"2380000000x", "please_enter_the_correct_phone_number"}};
        for (String[] c : bad) {
            type(login, "phone_num_et", c[0]);
            click(login, "next_step_btn");
            assertEquals(string(c[1]), toast());
        }
        // All four bad numbers are rejected on the device, so no checkUserPhone request reached
        // the server.
        assertTrue(server.bodies("checkUserPhone").isEmpty());
        type(login, "phone_num_et", "13800000002");
        click(login, "next_step_btn");
        // The server does not know this number, so the next step opens registration rather than
        // the password page.
        waitFor(() -> shown(login) instanceof PhoneRegisterFragment);
        click(login, "login_btn");
        // An empty code is rejected at once, so the toast can be read without waiting.
        assertEquals(string("please_enter_verification_code"), toast());
        enterCode(login, "13800000002", true);
        click(login, "login_btn");
        afterLoginDelay();
        waitFor(() -> string("verification_code_error").equals(toast()));
        // This second send may be answered "still valid" rather than "sent" while the first code
        // lives, and enterCode accepts either answer.
        enterCode(login, "13800000002", false);
        click(login, "login_btn");
        afterLoginDelay();
        waitFor(() -> loggedIn != null);
        // Logging in by code created a server account that holds the number.
        assertEquals("13800000002", server.account(loggedIn.getUid()).phone);
        assertTrue(login.isFinishing());

        String uid = loggedIn.getUid();
        loggedIn = null;
        // The token from the login above is now the saved account, so opening the page again logs
        // straight in with no clicks.
        LoginActivity again = openLogin();
        afterLoginDelay();
        waitFor(() -> loggedIn != null);
        assertEquals(uid, loggedIn.getUid());
        assertEquals(2, server.bodies("checkToken").size()); // the stale token, then this one
        assertTrue(again.isFinishing());
    }

    @Test
    public void knownNumberRecoversItsPasswordThenLogsInWithIt() throws Exception {
        // The server stores the MD5 of the password, and the test later compares against the same
        // hash.
        server.addAccount("phone_user", Md5Utils.md5("Old#12345"), "13800000003");
        LoginActivity login = phoneLoginPage("13800000003");
        // The number is already filled in from the saved account, and because the server knows it,
        // the next step opens the password page.
        click(login, "next_step_btn");
        waitFor(() -> shown(login) instanceof PhoneLoginAgainFragment);
        click(login, "login_btn");
        assertEquals(string("please_enter_the_pwd"), toast());
        type(login, "pwd_et", "Wrong#123");
        click(login, "login_btn");
        afterLoginDelay();
        waitFor(() -> string("phone_num_or_pwd_error").equals(toast()));
        // Switching to code login and pressing login with no code raises the code prompt, and the
        // next click switches back to password mode.
        click(login, "verification_code_login_tv");
        click(login, "login_btn");
        assertEquals(string("please_enter_verification_code"), toast());
        click(login, "pwd_login_tv");

        click(login, "forget_pwd_iv");
        waitFor(() -> shown(login) instanceof RecoverPwdFragment);
        click(login, "next_step_btn");
        assertEquals(string("please_enter_verification_code"), toast());
        // The wrong code is not checked when typed: the server rejects it only at finish, together
        // with the new password.
        enterCode(login, "13800000003", true);
        click(login, "next_step_btn");
        type(login, "new_pwd_et", "New#12345");
        click(login, "finish_btn");
        waitFor(() -> string("verification_code_error").equals(toast()));
        click(login, "back_iv"); // back to the phone step
        enterCode(login, "13800000003", false);
        click(login, "next_step_btn");
        // "abc" fails the local length check, so the toast is read without waiting for the server.
        type(login, "new_pwd_et", "abc");
        click(login, "finish_btn");
        assertEquals(string("pwd_length"), toast());
        type(login, "new_pwd_et", "New#12345");
        click(login, "finish_btn");
        waitFor(() -> string("recover_pwd_successs").equals(toast()));
        // A successful recovery replaces the stored hash with the MD5 of the new password.
        assertEquals(Md5Utils.md5("New#12345"), server.accountByName("phone_user").pwd);

        // Two backs leave recovery and return to the password page.
        click(login, "back_iv");
        click(login, "back_iv");
        waitFor(() -> shown(login) instanceof PhoneLoginAgainFragment);
        type(login, "pwd_et", "New#12345");
        click(login, "login_btn");
        afterLoginDelay();
        waitFor(() -> loggedIn != null);
        assertEquals(server.accountByName("phone_user").uid, loggedIn.getUid());
    }

    @Test
    public void savedVisitorIsAskedToBindAPhoneAndBindsOne() throws Exception {
        // visitorLogin leaves a saved visitor account, and its uid is used later to find the
        // visitor's server record.
        String uid = visitorLogin();
        server.addAccount("holder", Md5Utils.md5("Secret#123"), "13800000005");
        // Clearing "don't remind again" makes the saved visitor login open the ask-to-bind page.
        PreferenceStore.getInstance().putBoolean(string("key_no_remind_again"), false);
        LoginActivity login = openLogin();
        afterLoginDelay();
        waitFor(() -> shown(login) instanceof AskBindPhoneFragment);
        click(login, "bind_phone_btn");
        waitFor(() -> shown(login) instanceof BindPhoneFragment);
        // "12345" is rejected on the device before any code is requested.
        type(login, "phone_num_et", "12345");
        click(login, "get_verification_code_btn");
        assertEquals(string("please_enter_the_correct_phone_number"), toast());
        type(login, "phone_num_et", "13800000005");
        click(login, "finish_btn");
        assertEquals(string("please_enter_verification_code"), toast());
        // Any code will do here, because the server first refuses the number since "holder"
        // already uses it.
        type(login, "verification_code_et", "000000");
        click(login, "finish_btn");
        waitFor(() -> string("phone_occupied").equals(toast()));

        // with no network the page says that no code was sent
        EnvironmentUrls.baseUrl = "http://127.0.0.1:1/";
        set(RetrofitUtils.class, "sInstance", null);
        // With the base URL set to port 1 on loopback and the cached RetrofitUtils instance
        // cleared, this send rebuilds its client against an address that refuses the connection.
        type(login, "phone_num_et", "13800000004");
        click(login, "get_verification_code_btn");
        waitFor(() -> string("verification_code_send_error").equals(toast()));
        // Restoring the URL and clearing the cached instance again makes later requests reach the
        // test server.
        EnvironmentUrls.baseUrl = server.baseUrl();
        set(RetrofitUtils.class, "sInstance", null);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS); // the countdown ends

        enterCode(login, "13800000004", true);
        click(login, "finish_btn");
        waitFor(() -> string("verification_code_error").equals(toast()));
        // Expiring the codes on the server turns the current code stale, so typing it yields
        // verification_code_expired rather than verification_code_error.
        server.expireSmsCodes();
        type(login, "verification_code_et", server.smsCode("13800000004"));
        click(login, "finish_btn");
        waitFor(() -> string("verification_code_expired").equals(toast()));
        assertFalse(login.isFinishing());

        // The visitor's server record is kept so the bound phone can be checked on it after
        // finishing.
        GameServer.Account visitor = server.account(uid);
        // A zero resend interval makes the server issue a fresh code instead of answering that the
        // old one is still valid.
        server.smsResendIntervalMillis = 0;
        enterCodeAfterCountdown(login, "13800000004");
        click(login, "finish_btn");
        waitFor(() -> string("bind_phone_succcess").equals(toast()));
        // Binding wrote the number onto the visitor's own record instead of creating a new
        // account.
        assertEquals("13800000004", visitor.phone);
        assertTrue(login.isFinishing());
        assertNull(failed);
    }

    /** Asks for a new code once the countdown button is enabled again. */
    private void enterCodeAfterCountdown(LoginActivity login, String phone) {
        // Idling 61 seconds ends the countdown, so the get-code button is enabled again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        String old = server.smsCode(phone);
        click(login, "get_verification_code_btn");
        // Waiting for the server's code to change proves that a new code was issued before it is
        // typed.
        waitFor(() -> !old.equals(server.smsCode(phone)));
        type(login, "verification_code_et", server.smsCode(phone));
    }
}
