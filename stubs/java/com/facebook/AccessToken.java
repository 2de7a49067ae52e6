// Stand-in for the Facebook SDK AccessToken: a plain token record plus the in-memory "current"
// token that AccessTokenTrackers watch. A test or the start builds one to hand to
// LoginManager.setLoginAccessToken.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    /**
     * The current token lives only in this field and is lost when the process ends, unlike the
     * SDK, which also saves it to a cache that survives a restart.
     */
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions) {
        mToken = accessToken;
        mApplicationId = applicationId;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(permissions == null
                ? new LinkedHashSet<String>() : new LinkedHashSet<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        synchronized (AccessToken.class) {
            return sCurrent;
        }
    }

    /** Replaces the current token and tells every tracking AccessTokenTracker about a change. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = sCurrent;
            sCurrent = token;
        }
        if (old != token && (old == null || !old.equals(token))) {
            AccessTokenTracker.notifyChanged(old, token);
        }
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccessToken)) return false;
        AccessToken t = (AccessToken) o;
        return eq(mToken, t.mToken) && eq(mApplicationId, t.mApplicationId)
                && eq(mUserId, t.mUserId) && mPermissions.equals(t.mPermissions);
    }

    @Override
    public int hashCode() {
        return (mToken == null ? 0 : mToken.hashCode()) * 31 + (mUserId == null ? 0 : mUserId.hashCode());
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + mPermissions + "}";
    }
}
