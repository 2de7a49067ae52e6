// Stand-in for Google Play services GoogleAuthUtil: OAuth tokens come from an in-memory table that
// the start or a test fills (setToken); nothing is fetched.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
    private static final Map<String, String> sTokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    /** Stand-in hook: the token getToken answers for this account and scope (null removes it). */
    public static synchronized void setToken(String accountName, String scope, String token) {
        String key = accountName + "\n" + scope;
        if (token == null) {
            sTokens.remove(key);
        } else {
            sTokens.put(key, token);
        }
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String token = sTokens.get(accountName + "\n" + scope);
        if (token == null) {
            throw new GoogleAuthException("UNREGISTERED_ON_API_CONSOLE");
        }
        return token;
    }

    /** Nothing is cached on the stand-in's side, so there is nothing to drop. */
    public static void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
    }
}
