// Stand-in for the Facebook SDK AccessTokenTracker: trackers start tracking when made and are told,
// on the main looper, when AccessToken.setCurrentAccessToken changes the current token.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> sTracking = new ArrayList<AccessTokenTracker>();

    /**
     * Unlike the SDK's tracker, which throws when FacebookSdk has not been initialised, this
     * constructor makes no such check.
     */
    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (sTracking) {
            if (!sTracking.contains(this)) {
                sTracking.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (sTracking) {
            sTracking.remove(this);
        }
    }

    public boolean isTracking() {
        synchronized (sTracking) {
            return sTracking.contains(this);
        }
    }

    static void notifyChanged(final AccessToken oldToken, final AccessToken newToken) {
        final List<AccessTokenTracker> trackers;
        synchronized (sTracking) {
            trackers = new ArrayList<AccessTokenTracker>(sTracking);
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final AccessTokenTracker tracker : trackers) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tracker.isTracking()) {
                        tracker.onCurrentAccessTokenChanged(oldToken, newToken);
                    }
                }
            });
        }
    }
}
