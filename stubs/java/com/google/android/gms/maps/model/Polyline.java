// Stand-in for Google Play services Maps Polyline: keeps the line's points and style in memory; no map is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    /** Called by the stand-in GoogleMap when a polyline is removed. */
    public interface Owner {
        void onPolylineRemoved(Polyline polyline);
    }

    private final Owner mOwner;
    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;

    public Polyline(Owner owner, PolylineOptions options) {
        mOwner = owner;
        mPoints = new ArrayList<LatLng>(options.points);
        mColor = options.color;
        mWidth = options.width;
    }

    public void remove() {
        if (mOwner != null) {
            mOwner.onPolylineRemoved(this);
        }
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mPoints);
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }
}
