// Stand-in for Google Play services GoogleSignInAccount: a plain account record. The account that
// sign-in answers with is the one the start or a test set with setSignInAccount.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private static GoogleSignInAccount sSignInAccount;

    private final String mEmail;
    private final String mServerAuthCode;

    /** Stand-in hook: an account as sign-in would hand it back. */
    public GoogleSignInAccount(String email, String serverAuthCode) {
        mEmail = email;
        mServerAuthCode = serverAuthCode;
    }

    /**
     * Stand-in hook: the account every later sign-in answers with; null makes sign-in end as
     * cancelled (the default).
     */
    public static synchronized void setSignInAccount(GoogleSignInAccount account) {
        sSignInAccount = account;
    }

    public static synchronized GoogleSignInAccount getSignInAccount() {
        return sSignInAccount;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
