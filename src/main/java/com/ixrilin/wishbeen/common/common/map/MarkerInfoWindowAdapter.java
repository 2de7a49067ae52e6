/*
 * Supplies a custom info window for map markers by reusing one inflated marker layout, with its
 * point view hidden, and writing the marker's title into its name label.
 */
package com.ixrilin.wishbeen.common.common.map;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	public View mView = null;

	public Marker mMarker;

	@SuppressLint("InflateParams")
	public MarkerInfoWindowAdapter() {
		mView = LayoutInflater.from(BaseWishBeenApplication.context).inflate(
				R.layout.map_marker_overlay, null);
		mView.findViewById(R.id.point).setVisibility(View.GONE);
	}

	/**
	 * The map calls this only when getInfoWindow returns null. When the stored marker's window is
	 * showing and the title is not empty, it hides and re-shows that window. Returning null keeps
	 * the default contents.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		if (mMarker != null && marker.isInfoWindowShown()
				&& !marker.getTitle().equals("")) {
			mMarker.hideInfoWindow();
			mMarker.showInfoWindow();
		}

		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A null title yields no custom window, while an empty title still shows the layout with a
		// blank name.
		String title = marker.getTitle();
		if (title == null) {
			return null;
		}

		TextView nameTextView = (TextView) mView
				.findViewById(R.id.txt_spot_name);
		nameTextView.setText(title);
		// The same view is returned for every marker, so each call overwrites the previous title.
		return mView;
	}

}
