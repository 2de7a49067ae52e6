/*
 * Supplies one overlay view, inflated once from the application context, as both the info window
 * and its contents for every marker, whichever marker is asked for.
 */
package com.ixrilin.wishbeen.common.common.map;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

public class DummyMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    public View mView;

    public DummyMarkerInfoWindowAdapter() {
        mView = LayoutInflater.from(BaseWishBeenApplication.context).inflate(R.layout.map_marker_dummy_overlay, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return mView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return mView;
    }
}
