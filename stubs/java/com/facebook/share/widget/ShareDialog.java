// Stand-in for the Facebook SDK's ShareDialog (the Facebook SDK is not rebuilt here). The share is
// handed to the Facebook app (FACEBOOK_APP) as an ACTION_SEND Intent: a link as EXTRA_TEXT with
// its quote as EXTRA_QUOTE, photos as EXTRA_PHOTOS (Bitmaps). The dialog can show only once the
// SDK has a context and the Facebook app is there to take the share.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String FACEBOOK_APP = "com.facebook.katana";
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_PHOTOS = "photos";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        FacebookSdk.sdkInitialize(activity);
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        Context context = FacebookSdk.getApplicationContext();
        return context != null && context.getPackageManager().resolveActivity(shareIntent(contentType), 0) != null;
    }

    public void show(ShareContent content) {
        Intent intent = shareIntent(content.getClass());
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(link.getContentUrl()))
                    .putExtra(EXTRA_QUOTE, link.getQuote());
        } else {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                bitmaps.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        }
        activity.startActivity(intent);
    }

    private static Intent shareIntent(Class<? extends ShareContent> contentType) {
        return new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP)
                .setType(contentType == SharePhotoContent.class ? "image/*" : "text/plain");
    }
}
