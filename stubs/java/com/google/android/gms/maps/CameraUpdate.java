// Stand-in for Google Play services Maps CameraUpdate: a plain description of a camera move that the
// in-memory GoogleMap applies; no map is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final Float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The camera after this update, from the current one and the map's size in pixels. */
    CameraPosition apply(CameraPosition current, int mapWidthPx, int mapHeightPx) {
        if (mBounds != null) {
            return new CameraPosition(mBounds.getCenter(),
                    zoomToFit(mBounds, mapWidthPx, mapHeightPx, mPadding), 0f, 0f);
        }
        LatLng target = mTarget != null ? mTarget : current.target;
        float zoom = mZoom != null ? mZoom : current.zoom;
        return new CameraPosition(target, clampZoom(zoom), current.tilt, current.bearing);
    }

    private static float clampZoom(float zoom) {
        return Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
    }

    /** Largest zoom at which the bounds fit in the map minus the padding (256 px world tiles). */
    private static float zoomToFit(LatLngBounds b, int widthPx, int heightPx, int padding) {
        // Before layout the map has no size; a single 256 px tile is assumed then.
        if (widthPx <= 0 || heightPx <= 0) {
            widthPx = 256;
            heightPx = 256;
            padding = 0;
        }
        double w = Math.max(1, widthPx - 2 * padding);
        double h = Math.max(1, heightPx - 2 * padding);

        double lngSpan = b.northeast.longitude - b.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double xFraction = lngSpan / 360.0;
        double yFraction = Math.abs(mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude));

        double zx = xFraction > 0 ? log2(w / (256.0 * xFraction)) : GoogleMap.MAX_ZOOM;
        double zy = yFraction > 0 ? log2(h / (256.0 * yFraction)) : GoogleMap.MAX_ZOOM;
        return clampZoom((float) Math.min(zx, zy));
    }

    /** Web-Mercator y of a latitude as a fraction of the world height. */
    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
