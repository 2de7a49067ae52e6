// Stand-in for Google Play services Auth: Google sign-in without Play services. The sign-in screen
// is never shown; its result (handed back through onActivityResult) is read as the account set
// with GoogleSignInAccount.setSignInAccount, or as cancelled when none is set or no data came back.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    private Auth() {
    }

    /** Action of the intent getSignInIntent returns; no activity handles it. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION_SIGN_IN);
            Object options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options instanceof GoogleSignInOptions) {
                intent.putExtra("serverClientId", ((GoogleSignInOptions) options).getServerClientId());
            }
            return intent;
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(GoogleSignInAccount.getSignInAccount());
        }

        @Override
        public void revokeAccess(GoogleApiClient client) {
            // Nothing is granted on a server here, so there is nothing to revoke.
        }
    };
}
