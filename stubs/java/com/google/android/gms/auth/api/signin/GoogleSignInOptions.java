// Stand-in for Google Sign-In's GoogleSignInOptions (the sign-in service is not rebuilt here):
// what the app asks the sign-in screen for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<>(), null, false);

    final List<Scope> scopes;
    final String serverClientId;
    final boolean email;

    private GoogleSignInOptions(List<Scope> scopes, String serverClientId, boolean email) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static final class Builder {
        private final List<Scope> scopes;
        private String serverClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            serverClientId = options.serverClientId;
            email = options.email;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        /** The server that takes the auth code and the id token is the same client id. */
        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId, email);
        }
    }
}
