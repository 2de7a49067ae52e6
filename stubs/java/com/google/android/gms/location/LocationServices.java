// Stand-in for Google Play services LocationServices: the "fused" last location is the platform
// LocationManager's newest last known location (Robolectric lets a test set it).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Providers that throw when asked for a last location are skipped, a missing LocationManager gives
 * null, and among the rest the fix with the latest getTime wins, whatever its accuracy.
 */
public final class LocationServices {
    private LocationServices() {
    }

    public static final Api<Void> API = new Api<Void>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            LocationManager lm = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return null;
            }
            Location best = null;
            for (String provider : lm.getAllProviders()) {
                Location loc;
                try {
                    loc = lm.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    continue;
                }
                if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                    best = loc;
                }
            }
            return best;
        }
    };
}
