/*
 * Exercises account registration and login on the account page. One test registers a name and
 * later logs in again by picking it from the drop-down list, checking the attribution events and
 * the stored password hash. Another checks that client-side input checks stop bad input before any
 * request is sent. A third checks that server refusals (name taken, unknown name, closed account)
 * appear as toasts while the page stays open. accountPage and submit drive the page.
 * afterLoginDelay must follow each submit because the request only runs after a delay.
 */
package com.talvemex.fqgamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.talvemex.fqgamesdk.ball.FloatBallLandscapeActivity;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.SdkConfig;
import com.talvemex.fqgamesdk.login.fqaccount.FqAccountRegisterOrLoginFragment;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: account registration and login (FqAccountRegisterOrLoginFragment). */
@RunWith(RobolectricTestRunner.class)
public class FqAccountLoginTest extends LoginTestBase {

    /** Opens the account page from the first login page and waits for the name list answer. */
    private LoginActivity accountPage(LoginActivity login) {
        // The privacy box must be ticked first, or the account button would only show the privacy
        // toast.
        agree(login);
        click(login, "fq_account_login_iv");
        // Waits because the account fragment appears only after the name list answer arrives.
        waitFor(() -> shown(login) instanceof FqAccountRegisterOrLoginFragment);
        return login;
    }

    private void submit(LoginActivity login, String account, String pwd) {
        // The button's action depends on the page's mode: register on a fresh page, login after
        // tv_login_btn has been pressed.
        type(login, "fq_account_et", account);
        type(login, "pwd_et", pwd);
        click(login, "register_or_login_btn");
    }

    @Test
    public void registerThenLoginWithTheSameAccountThroughTheNamePopup() throws Exception {
        // Turns on Adjust and the Facebook logger so the registration and login events below are
        // recorded.
        enableAttribution();
        LoginActivity login = accountPage(openLogin());
        // A fresh account page opens in register mode.
        assertEquals(string("register"), ((android.widget.Button) view(login, "register_or_login_btn")).getText().toString());
        submit(login, "player_one", "Secret#123");
        // Moves the main looper past delayed_login_duration so the delayed register request is
        // sent.
        afterLoginDelay();
        waitFor(() -> loggedIn != null);
        // The server receives the password's MD5, not the plain text.
        assertEquals(Md5Utils.md5("Secret#123"), server.accountByName("player_one").pwd);
        assertTrue(login.isFinishing());
        assertEquals("register", Adjust.trackedEvents.get(1).getEventToken()); // after the login callback's
        assertEquals("login", Adjust.trackedEvents.get(0).getEventToken());
        assertEquals("fb_mobile_complete_registration", AppEventsLogger.loggedEvents.get(0).getString(AppEventsLogger.EVENT_NAME));
        // Firebase records a sign_up event for the registration.
        assertTrue(FqGame.mFirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.first.equals("sign_up")));
        String uid = loggedIn.getUid();

        // A new process: the name list is asked again; the saved account's dialog offers "switch account".
        SdkConfig.userNames = null;
        // Cleared so that the later waits pass only on a new login.
        loggedIn = null;
        openLogin();
        // The latest dialog offers the saved account; its switch button starts a new
        // LoginActivity, which startNext then plays.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(AppUtils.getResourceId("fq_switch_account_btn", "id")).performClick();
        LoginActivity switched = accountPage((LoginActivity) startNext());
        // The account field comes prefilled with the saved name.
        assertEquals("player_one", ((EditText) view(switched, "fq_account_et")).getText().toString());
        // Emptied so the next check proves that the popup pick, not the prefill, filled the name.
        type(switched, "fq_account_et", "");
        click(switched, "drop_down_iv");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView names = (RecyclerView) popup.getContentView();
        // The popup's RecyclerView has no parent to lay it out here, so it is measured and laid
        // out at 600×600. Without this it has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        names.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        names.layout(0, 0, 600, 600);
        // Row 0 holds player_one, the one name saved so far.
        names.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("player_one", ((EditText) view(switched, "fq_account_et")).getText().toString());
        assertFalse(popup.isShowing());

        // A wrong password gets account_or_pwd_error and no login.
        type(switched, "pwd_et", "Wrong#123");
        click(switched, "register_or_login_btn");
        afterLoginDelay();
        waitFor(() -> string("account_or_pwd_error").equals(toast()));
        assertNull(loggedIn);
        submit(switched, "player_one", "Secret#123");
        afterLoginDelay();
        waitFor(() -> loggedIn != null);
        // Logging in again gives the same uid the registration returned.
        assertEquals(uid, loggedIn.getUid());
    }

    @Test
    public void inputChecksStopBeforeTheServer() throws Exception {
        LoginActivity login = accountPage(openLogin());
        // Each row is a name, a password and the string id of the toast the register check should
        // show; none of them should get as far as a request.
        String[][] registerCases = {
                {"bad name", "Secret#123", "please_enter_correct_account"},
                {"player_two", "", "please_enter_the_pwd"},
                {"player_two", "abcdefgh", "please_enter_correct_password"},
                {"player_two", "Ab1!", "please_enter_correct_password"},
        };
        for (String[] c : registerCases) {
            submit(login, c[0], c[1]);
            // The message names the case, so a failure shows which name and password pair went
            // wrong.
            assertEquals(c[0] + "/" + c[1], string(c[2]), toast());
        }
        // tv_login_btn switches the page to login mode, where the short password "abc" gets
        // pwd_length instead.
        click(login, "tv_login_btn");
        submit(login, "player_two", "abc");
        assertEquals(string("pwd_length"), toast());
        // No register or login body reached the server during any of the cases.
        assertTrue(server.bodies("register").isEmpty() && server.bodies("login").isEmpty());
        click(login, "forget_pwd_tv"); // the e-mail password page
        Intent forgot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FloatBallLandscapeActivity.class.getName(), forgot.getComponent().getClassName());
        // The default here is true, so this passes only if the extra is present and false.
        assertFalse(forgot.getBooleanExtra("isFloatBall", true));
    }

    @Test
    public void serverErrorsShowTheirMessagesAndKeepThePageOpen() throws Exception {
        // Seeds two accounts whose stored password is the MD5 of "Secret#123"; the second is
        // closed.
        server.addAccount("taken_name", Md5Utils.md5("Secret#123"), "");
        server.addAccount("closed_one", Md5Utils.md5("Secret#123"), "").closed = true;
        LoginActivity login = accountPage(openLogin());
        // Register mode with a taken name gets account_exist.
        submit(login, "taken_name", "Secret#123");
        afterLoginDelay();
        waitFor(() -> string("account_exist").equals(toast()));

        click(login, "tv_login_btn");
        // In login mode, an unknown name gets account_not_exist.
        submit(login, "nobody_here", "Secret#123");
        afterLoginDelay();
        waitFor(() -> string("account_not_exist").equals(toast()));

        submit(login, "closed_one", "Secret#123");
        afterLoginDelay();
        // The closed-account message is formatted with the customer service contacts from
        // SdkConfig, the same way the page builds it.
        String closed = AppUtils.getFormattedString(AppUtils.getResourceId("your_account_has_been_closed", "string"),
                SdkConfig.customerServiceQq, SdkConfig.customerServicePhone);
        waitFor(() -> closed.equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(loggedIn);
        // Runs any work still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
