// Stand-in for the LINE SDK's LineLoginApi (the LINE SDK is not rebuilt here). The login Intent
// asks the LINE login screen for the channel's scopes; the screen answers with an Intent holding
// EXTRA_USER_ID and EXTRA_ACCESS_TOKEN (EXTRA_DISPLAY_NAME and EXTRA_PICTURE_URL optional), with
// EXTRA_ERROR for a failure, or with no answer (no data) for a cancel; a test answers it as a
// user would.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PICTURE_URL = "pictureUrl";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_ERROR = "error";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        return new Intent(ACTION_LOGIN).setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || (data.getStringExtra(EXTRA_ERROR) == null && data.getStringExtra(EXTRA_ACCESS_TOKEN) == null)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        if (error != null || data.getStringExtra(EXTRA_USER_ID) == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError(error != null ? error : "no user id in the login result"));
        }
        String picture = data.getStringExtra(EXTRA_PICTURE_URL);
        LineProfile profile = new LineProfile(data.getStringExtra(EXTRA_USER_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), picture == null ? null : Uri.parse(picture));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile,
                new LineCredential(new LineAccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN))), null);
    }
}
