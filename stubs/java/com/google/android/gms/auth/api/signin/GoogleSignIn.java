// Stand-in for Google Sign-In's GoogleSignIn (the sign-in service is not rebuilt here). The
// sign-in screen answers the Intent of GoogleSignInClient.getSignInIntent with RESULT_OK and an
// Intent holding EXTRA_ACCOUNT_ID and EXTRA_ID_TOKEN, or with no account (a cancel, or
// EXTRA_STATUS_CODE for another failure); a test answers it as a user would.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    /** Status of a sign-in the user backed out of. */
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            int code = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(new Status(code)));
        }
        lastAccount = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN));
        return Tasks.forResult(lastAccount);
    }

    /** The account of the last sign-in, null after signOut. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
