/*
 * Each test declares through facebookAppTakes which MIME types the Facebook app accepts, then
 * calls an FqGame share method and inspects the next activity started on the application or the
 * latest toast. Nothing is registered before a test calls facebookAppTakes, so a share with no
 * matching filter ends in the error toast.
 */
package com.talvemex.fqgamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.funqueue.android.wyqdb.GameSdkTestBase;
import com.talvemex.fqgamesdk.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** FqGame's Facebook share of a link and of a picture, through the Facebook stand-in's ShareDialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GameSdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;

    /**
     * Clearing FacebookSdkHelper's cached shareDialog makes each test build a new one against that
     * test's package manager state, and each test gets a fresh Activity.
     */
    @Before
    public void game() throws Exception {
        set(FacebookSdkHelper.class, "shareDialog", null);
        // The Facebook SDK starts with the app (its own start-up, not the game SDK's).
        FacebookSdk.sdkInitialize(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The Facebook app is installed and takes shares of these types. */
    private void facebookAppTakes(String... types) throws Exception {
        // Component named FACEBOOK_APP + ".Share" inside the FACEBOOK_APP package.
        ComponentName share = new ComponentName(ShareDialog.FACEBOOK_APP, ShareDialog.FACEBOOK_APP + ".Share");
        // One ACTION_SEND filter carrying every given data type; the types decide which shares can
        // show, and with only text/plain the photo share cannot.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        for (String type : types) {
            filter.addDataType(type);
        }
        // addActivityIfNotPresent keeps a second call in the same test from adding the activity
        // twice.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    private static String toast() {
        // Idles the main looper first so a toast posted to the main thread has been shown before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareUrlPutsLinkAndQuoteInPlace() throws Exception {
        facebookAppTakes("text/plain");
        FqGame.shareFaceBookUrl(game, "#mygame", "https://game.test/invite");
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The first argument of shareFaceBookUrl lands in EXTRA_QUOTE and the second, the link, in
        // EXTRA_TEXT.
        assertEquals(ShareDialog.FACEBOOK_APP, sent.getPackage());
        assertEquals("https://game.test/invite", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("#mygame", sent.getStringExtra(ShareDialog.EXTRA_QUOTE));
    }

    @Test
    public void shareBitmapSendsThePhoto() throws Exception {
        facebookAppTakes("text/plain", "image/*");
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FqGame.shareFaceBookBitmap(game, picture);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("image/*", sent.getType());
        // One 4×4 bitmap yields one entry in the EXTRA_PHOTOS list.
        assertEquals(1, sent.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS).size());
    }

    @Test
    public void shareErrorWhenTheDialogCannotShow() throws Exception {
        // The error text is looked up by resource name, so the test follows whatever the app's
        // string holds.
        String error = AppUtils.getStringByName("fb_share_error");
        // No filter has been registered yet, so nothing takes the link share and the error toast
        // appears.
        FqGame.shareFaceBookUrl(game, "#mygame", "https://game.test/invite");
        assertEquals(error, toast());
        // Cleared so the second check cannot pass on the toast from the first share.
        ShadowToast.reset();
        // A Facebook app that takes links but no pictures: the photo share cannot show.
        facebookAppTakes("text/plain");
        FqGame.shareFaceBookBitmap(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(error, toast());
        // Neither failed share started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
