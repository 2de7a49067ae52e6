/*
 * Runs Google Sign-In as a transparent, result-returning step and finishes without a closing
 * animation. onCreate reads the "isSignOut" extra, builds a sign-in client that asks for email and
 * profile scopes and a server auth code, and at once starts the Google sign-in screen. When that
 * screen returns, onActivityResult either revokes access and returns RESULT_OK (sign-out mode) or
 * passes the result to handleSignInResult. handleSignInResult returns the server auth code under
 * the "code" extra, or finishes without a result on failure. A connection failure shows its text
 * in a dialog and finishes once the button is pressed.
 */
package com.ixrilin.wishbeen.common.sign.sns.google;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;

import java.io.IOException;

public class GoogleAccessTokenGetterActivity extends BaseActivity {
    /**
     * Request code for the sign-in intent started by signIn; onActivityResult ignores results
     * carrying any other code.
     */
    public static final int RC_SIGN_IN = 1;

    public GoogleApiClient mGoogleApiClient;
    /**
     * Set from the "isSignOut" intent extra in onCreate; it decides whether the returning sign-in
     * result is read or only used as the point to revoke access.
     */
    public boolean isSignOut = false;

    /**
     * Registered through enableAutoManage in onCreate. It finishes only after the dialog button is
     * pressed and sets no result, so the caller gets Android's default RESULT_CANCELED.
     */
    public GoogleApiClient.OnConnectionFailedListener mFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            dialogs.showSimpleDialog(connectionResult.toString(), new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        }
    };

    /**
     * Passing 0, 0 closes the activity with no exit animation; every exit path in this class goes
     * through here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void clearToken(final String token) {
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            @Override
            public Void doInBackground(String... params) {
                String token = params[0];
                try {
                    GoogleAuthUtil.clearToken(getApplicationContext(), token);
                } catch (GooglePlayServicesAvailabilityException playServicesAvailabilityException) {
                    throw new RuntimeException(playServicesAvailabilityException);
                } catch (GoogleAuthException authException) {
                    throw new RuntimeException(authException);
                } catch (IOException transientEx) {
                    throw new RuntimeException(transientEx);
                }
                return null;
            }
        };
        task.execute(token);
    }

    private class RetrieveTokenTask extends AsyncTask<String, Void, Object> {
        public RetrieveTokenTask() {}

        @Override
        public void onPostExecute(Object object) {
            super.onPostExecute(object);

            if (object instanceof String) {
                Intent data = new Intent();
                data.putExtra("accessToken", object.toString());
                setResult(RESULT_OK, data);
                finish();
            } else {
                dialogs.showSimpleDialog(object.toString(), new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
            }
        }

        @Override
        public Object doInBackground(String... params) {
            String id = params[0];

            String scope = "oauth2:" + "https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email";

            try {
                final String token = GoogleAuthUtil.getToken(getApplicationContext(), id, scope);

                clearToken(token);

                return token;
            } catch (IOException e) {
                Log.e(BaseWishBeenApplication.packageName, e.getMessage());
                return e;
            } catch (UserRecoverableAuthException userAuthEx) {
                startActivityForResult(userAuthEx.getIntent(), RC_SIGN_IN);
                return userAuthEx;
            } catch (GoogleAuthException fatalAuthEx) {
                Log.e(BaseWishBeenApplication.packageName, fatalAuthEx.getMessage());
                return fatalAuthEx;
            }
        }
    }

    /**
     * The sign-in screen's result arrives here. In sign-out mode the returned data is ignored:
     * access is revoked and RESULT_OK is returned with no extras. Otherwise the intent is parsed
     * into a GoogleSignInResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            if (isSignOut) {
                signOut();
                setResult(RESULT_OK);
                finish();
            } else {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }
        }
    }

    /**
     * Only sign-in mode shows anything: an empty FrameLayout that hosts the loading view.
     * Requesting a server auth code for the web client id makes the returned account carry a code
     * the server can exchange. signIn runs in both modes, so every launch opens Google's sign-in
     * screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isSignOut = getIntent().getBooleanExtra("isSignOut", false);
        if (!isSignOut) {
            setContentView(new FrameLayout(this));
            showLoadingView();
        }

        GoogleSignInOptions gso;

        String webClientId = BaseWishBeenApplication.wishbeenApplication.getGoogleWebOauthClientId();
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("email"), new Scope("profile"))
                .requestServerAuthCode(webClientId)
                .build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends failures it cannot resolve to mFailedListener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, mFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        signIn();
    }

    /**
     * On success the account's server auth code goes back under "code" with RESULT_OK. On failure
     * the activity finishes without setting a result, so the caller sees RESULT_CANCELED.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            String authCode = acct.getServerAuthCode();

            Intent data = new Intent();
            data.putExtra("code", authCode);
            setResult(RESULT_OK, data);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Revoking access disconnects the app from the chosen Google account; it is called only in
     * sign-out mode, right before finishing.
     */
    private void signOut() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
    }
}
