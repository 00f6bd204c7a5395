/*
 * Covers saved-account login and its failure paths, auto login, switch account, logout, and the
 * game app logging in again after a switch. Tests seed accounts through AccountDao or the
 * GameServer and delete account.db between cases so that only one account is saved. They open
 * activities and pick up the next started one with next(), then watch the base class's loggedIn
 * and failed fields that the login listener fills. Some steps reach into SDK state through
 * setFlag, flag and field to switch initialisation on or off or to read the tokens the server
 * issued.
 */
package com.talvemex.fqgamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.funqueue.android.wyqdb.MainActivity;
import com.talvemex.fqgamesdk.account.AccountDao;
import com.talvemex.fqgamesdk.common.FacebookSdkHelper;
import com.talvemex.fqgamesdk.common.FqDialogActivityForSwitchAccount;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.login.first.FirstLoginFragment;
import com.talvemex.fqgamesdk.login.fqaccount.FqAccountRegisterOrLoginFragment;
import com.talvemex.fqgamesdk.login.phone.PhoneLoginFragment;
import com.talvemex.fqgamesdk.login.phone.bind.AskBindPhoneFragment;
import com.talvemex.fqgamesdk.login.register.RegisterFragment;
import com.talvemex.fqgamesdk.stub.GameServer;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.Md5Utils;
import com.talvemex.fqgamesdk.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Jobs 4, 5 and 9: the saved account, auto login, switch account and logout. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountLoginTest extends LoginTestBase {

    @Test
    public void savedAccountLogsInAfterTheDelayThenAsksToBindAPhone() throws Exception {
        // Clearing loggedIn after the visitor login makes the wait below see only the
        // saved-account login.
        String uid = visitorLogin();
        loggedIn = null;
        PreferenceStore.getInstance().putBoolean(string("key_no_remind_again"), false);
        LoginActivity login = openLogin();
        // During the delay a dialog is showing and nothing has logged in yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(loggedIn);
        afterLoginDelay();
        waitFor(() -> loggedIn != null);
        assertEquals(uid, loggedIn.getUid());
        // The dialog is dismissed once the saved login succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shown(login) instanceof AskBindPhoneFragment);
        click(login, "no_remind_again_ll");
        click(login, "continue_login_btn");
        assertTrue(login.isFinishing());
        // The finished page goes through the rest of its lifecycle before the flag is checked and
        // the page is reopened.
        controllers.get(login).pause().stop().destroy();
        assertTrue(PreferenceStore.getInstance().getBoolean(string("key_no_remind_again"), false));

        // "don't remind again" chosen: the next saved login just closes.
        loggedIn = null;
        LoginActivity again = openLogin();
        afterLoginDelay();
        waitFor(() -> loggedIn != null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void savedLoginFailuresLeadToTheRightPage() throws Exception {
        // an invalid token (30011) opens the phone login with the saved phone filled in
        AccountDao.saveAccount("1", "13800000001", "", "stale", string("login_type_check_token"), "13800000001", false);
        // An invalid token (30011) leads to the phone login page with the saved phone filled in.
        LoginActivity login = openLogin();
        afterLoginDelay();
        waitFor(() -> shown(login) instanceof PhoneLoginFragment);
        assertEquals("13800000001", ((EditText) view(login, "phone_num_et")).getText().toString());
        assertFalse(login.isFinishing());

        // a wrong saved password (30001): the message, then the account login page with the name filled in
        RuntimeEnvironment.getApplication().deleteDatabase("account.db");
        // With account.db deleted, this is the only saved account, and its stored password "old"
        // differs from the server's "new".
        AccountDao.saveAccount("2", "player_x", "old", "t", string("login_type_fq_account"), "", false);
        server.addAccount("player_x", "new", "");
        LoginActivity wrong = openLogin();
        afterLoginDelay();
        waitFor(() -> shown(wrong) instanceof FqAccountRegisterOrLoginFragment);
        // The error toast shows before the account page, and the saved name is kept in the field.
        assertEquals(string("account_or_pwd_error"), toast());
        assertEquals("player_x", ((EditText) view(wrong, "fq_account_et")).getText().toString());
        assertFalse(wrong.isFinishing());

        // an account the server does not know (30003): the message, then the login page in switch mode
        RuntimeEnvironment.getApplication().deleteDatabase("account.db");
        // The server has no account named "nobody".
        AccountDao.saveAccount("3", "nobody", "pwd", "t", string("login_type_fq_account"), "", false);
        LoginActivity unknown = openLogin();
        afterLoginDelay();
        waitFor(() -> string("account_not_exist").equals(toast()));
        assertTrue(unknown.isFinishing());
        // The failing page closes, and a new LoginActivity opens on the first login fragment.
        assertTrue(shown(next(LoginActivity.class)) instanceof FirstLoginFragment);

        // a closed account (30002): the message, then the login page in switch mode
        RuntimeEnvironment.getApplication().deleteDatabase("account.db");
        server.addAccount("closed_one", Md5Utils.md5("Secret#123"), "").closed = true;
        // The saved uid and password hash match the server's record, so only the closed flag makes
        // the server refuse it.
        AccountDao.saveAccount(server.accountByName("closed_one").uid, "closed_one", Md5Utils.md5("Secret#123"), "t",
                string("login_type_fq_account"), "", false);
        LoginActivity closed = openLogin();
        afterLoginDelay();
        // The expected toast is the closed-account text formatted with the customer service QQ and
        // phone from SdkConfig.
        String message = AppUtils.getFormattedString(AppUtils.getResourceId("your_account_has_been_closed", "string"),
                SdkConfig.customerServiceQq, SdkConfig.customerServicePhone);
        waitFor(() -> message.equals(toast()));
        assertTrue(closed.isFinishing());
        LoginActivity page = next(LoginActivity.class);
        assertTrue(shown(page) instanceof FirstLoginFragment);
        // In switch mode the page shows a close button, and closing it reports
        // ACCOUNT_LOGIN_DIALOG_CLOSE to the game as a failure.
        assertTrue(view(page, "fq_game_switch_account_close").isShown());
        click(page, "fq_game_switch_account_close");
        assertEquals(FqGame.ACCOUNT_LOGIN_DIALOG_CLOSE, failed);
    }

    @Test
    public void autoLoginRegistersAVisitorThenReusesIt() throws Exception {
        FqGame.initAuto(host, listener);
        // Firing the Facebook helper's init callback by hand lets initialisation finish, after
        // which the auto login activity starts.
        FacebookSdkHelper.initCallback.onSuccess("init_success");
        AutoLoginActivity first = next(AutoLoginActivity.class);
        // No account is saved yet, so auto login registers a visitor.
        assertTrue(shown(first) instanceof RegisterFragment);
        waitFor(() -> loggedIn != null);
        String uid = loggedIn.getUid();
        assertTrue(first.isFinishing());

        loggedIn = null;
        FqGame.autologin(host, listener);
        AutoLoginActivity second = next(AutoLoginActivity.class);
        waitFor(() -> loggedIn != null);
        assertEquals(uid, loggedIn.getUid());
        // Two runs made two requests across login and register together and returned the same uid,
        // so the second run logged in the saved visitor instead of registering another.
        assertEquals(2, server.bodies("login").size() + server.bodies("register").size());

        server.account(uid).closed = true; // the server refuses the saved account (30002)
        FqGame.autologin(host, listener);
        AutoLoginActivity refused = next(AutoLoginActivity.class);
        waitFor(() -> failed != null);
        // Auto login reports login_fail to the game without showing a page for the player to
        // retry.
        assertEquals(string("login_fail"), failed);
        assertTrue(refused.isFinishing());

        failed = null;
        // With the server stopped, a network failure also ends in login_fail and the activity
        // closes.
        server.stop();
        FqGame.autologin(host, listener);
        AutoLoginActivity offline = next(AutoLoginActivity.class);
        waitFor(() -> failed != null);
        assertEquals(string("login_fail"), failed);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void switchAccountAndLogout() throws Exception {
        // A one-element array lets the lambda record the switch callback.
        boolean[] loggedOut = {false};
        FqGame.setSwitchAccountListener(() -> loggedOut[0] = true);
        // With isInit cleared, login only shows please_init_first.
        setFlag("isInit", false);
        FqGame.login(host, listener);
        assertEquals(string("please_init_first"), toast());
        setFlag("isInit", true);
        // Before any login, both switch and logout only show please_login_first.
        FqGame.switchAccount();
        assertEquals(string("please_login_first"), toast());
        FqGame.logout();
        assertEquals(string("please_login_first"), toast());

        visitorLogin();
        FqGame.switchAccount();
        FqDialogActivityForSwitchAccount dialog = next(FqDialogActivityForSwitchAccount.class);
        // Confirming the dialog calls the switch listener and clears SdkConfig.accountId, so a
        // second switch is refused.
        click(dialog, "fq_co_dialog_confirm_tv");
        assertTrue(loggedOut[0]);
        assertTrue(dialog.isFinishing());
        assertEquals("", SdkConfig.accountId);
        FqGame.switchAccount();
        assertEquals(string("please_login_first"), toast());

        loggedOut[0] = false;
        loggedIn = null;
        openLogin();
        afterLoginDelay();
        waitFor(() -> loggedIn != null);
        // Logout shows please_login_exit and clears isLogin, but it does not call the
        // switch-account listener.
        FqGame.logout();
        assertEquals(string("please_login_exit"), toast());
        assertFalse(loggedOut[0]);
        assertFalse(flag("isLogin"));
    }

    @Test
    public void theGameLogsInAgainAfterSwitchingAccount() throws Exception {
        // The game's MainActivity starts the SDK login itself, and startUntil waits for that page.
        Robolectric.buildActivity(MainActivity.class).setup();
        LogUtils.setLevel("3"); // the game's log shows, as with fq_debug_level 3
        LoginActivity first = startUntil(LoginActivity.class);
        agree(first);
        click(first, "visitor_login_iv");
        // Each login the game receives appears as one "login: " line in its log.
        waitFor(() -> gameLogins().size() == 1);

        FqGame.switchAccount();
        click(next(FqDialogActivityForSwitchAccount.class), "fq_co_dialog_confirm_tv");
        // The game asks for a login again: the page offers the saved guest, and the player switches to a new account.
        next(LoginActivity.class);
        // The reopened page offers the saved guest in a dialog, and its switch button opens a
        // fresh login page.
        ShadowDialog.getLatestDialog().findViewById(AppUtils.getResourceId("fq_switch_account_btn", "id")).performClick();
        LoginActivity other = next(LoginActivity.class);
        agree(other);
        click(other, "fq_account_login_iv");
        waitFor(() -> shown(other) instanceof FqAccountRegisterOrLoginFragment);
        type(other, "fq_account_et", "player_two");
        type(other, "pwd_et", "Secret#123");
        click(other, "register_or_login_btn");
        afterLoginDelay();
        waitFor(() -> gameLogins().size() == 2);

        // The pattern captures the uid and token that the game logged for its second login.
        Matcher got = Pattern.compile("login: uid (\\S+), token (\\S+), white list false").matcher(gameLogins().get(1));
        assertTrue(gameLogins().get(1), got.matches());
        String uid = server.accountByName("player_two").uid;
        assertEquals(uid, got.group(1));
        // The server's private tokens map is read directly to confirm that the token the game got
        // belongs to player_two.
        Object issued = ((Map<?, ?>) field(GameServer.class, "tokens").get(server)).get(got.group(2));
        assertEquals(uid, field(issued.getClass(), "uid").get(issued));
    }

    /** What the game logged of each login it got. */
    private static List<String> gameLogins() {
        // Only messages under the game's log tag that start with "login: " are kept, in log order.
        return ShadowLog.getLogsForTag("---FQ_LOG---MainActivity").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("login: ")).collect(Collectors.toList());
    }
}
