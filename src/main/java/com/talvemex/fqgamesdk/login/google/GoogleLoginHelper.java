/*
 * Wraps a Google Sign-In client in a lazily created singleton. init must run first; until then,
 * login, loginFromFragment and signOut return without doing anything. A login stores its callback
 * and launches the sign-in intent with request code 5630. The host must pass its onActivityResult
 * through here, where the result is unpacked and either the ID token or an error code reaches the
 * stored callback.
 */
package com.talvemex.fqgamesdk.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.talvemex.fqgamesdk.login.first.FirstLoginFragment;
import com.talvemex.fqgamesdk.utils.AppUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleLoginHelper {
    private static GoogleLoginHelper instance;
    private GoogleSignInClient signInClient;
    private SignInCallback callback;

    public static GoogleLoginHelper getInstance() {
        if (instance == null) {
            instance = new GoogleLoginHelper();
        }
        return instance;
    }

     public void init(Context context) {
        // The same OAuth client id from string resources is used for both the server auth code and
        // the ID token request; email and one extra scope are requested as well.
        String google_oauth_client_id = context.getString(AppUtils.getResourceId("google_oauth_client_id","string"));
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestServerAuthCode(google_oauth_client_id)
                .requestIdToken(google_oauth_client_id)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(context, signInOptions);


         LogUtils.info("FQSDK_LOG", "mGoogleSignInClient："+signInClient);
    }

    public void loginFromFragment(FirstLoginFragment fragment, SignInCallback callback) {
        if (signInClient == null) {
            return;
        }
        // Only the latest callback is kept, so starting a second login before the first returns
        // sends the earlier result to the newer callback.
        this.callback = callback;
        Intent intent = signInClient.getSignInIntent();
        // Launching from the fragment routes the result to that fragment's onActivityResult rather
        // than the activity's.
        fragment.startActivityForResult(intent, 5630);
    }

    public void login(Activity activity, SignInCallback callback) {
        if (signInClient == null) {
            return;
        }
        this.callback = callback;
        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, 5630);
    }

    public void signOut() {
        if (signInClient == null) {
            return;
        }
        // The completion listener does nothing, so the outcome of sign-out is not reported to
        // anyone.
        signInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 5630) {
            // Results with any other request code are ignored, so the host can forward every
            // result here.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account =
                    completedTask.getResult(ApiException.class);
            LogUtils.info("FQSDK_LOG", "ggId："+ account.getId());
            // The callback is null if a result arrives before any login stored one, and the checks
            // here and in the catch skip notification in that case.
            if(callback != null){
                callback.onSuccess(account.getIdToken());
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            LogUtils.error("FQSDK_LOG", "signInResult:failed code=" + e.getStatusCode());
            if(callback != null){
                // Failures reach the caller only as the text failed code= followed by the
                // ApiException status code.
                callback.onFailure("failed code=" + e.getStatusCode());
            }
        }
    }

    public interface SignInCallback {
        void onSuccess(String idToken);

        void onFailure(String message);
    }

}
