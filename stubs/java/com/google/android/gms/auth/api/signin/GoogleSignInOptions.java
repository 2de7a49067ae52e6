// Stand-in for Google Play services GoogleSignInOptions: a plain holder of the requested scopes and
// server client id.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton(new Scope("openid")), null);

    private final Set<Scope> mScopes;
    private final String mServerClientId;

    private GoogleSignInOptions(Set<Scope> scopes, String serverClientId) {
        mScopes = Collections.unmodifiableSet(new LinkedHashSet<Scope>(scopes));
        mServerClientId = serverClientId;
    }

    /** The web client id given to requestServerAuthCode, or null. */
    public String getServerClientId() {
        return mServerClientId;
    }

    public static final class Builder {
        private final Set<Scope> mScopes = new LinkedHashSet<Scope>();
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mScopes.addAll(options.mScopes);
            mServerClientId = options.mServerClientId;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            mScopes.add(scope);
            Collections.addAll(mScopes, scopes);
            return this;
        }

        /**
         * Unlike Play services, which rejects an empty id, this stub stores any value, null
         * included.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mScopes, mServerClientId);
        }
    }
}
