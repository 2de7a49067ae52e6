/*
 * Obtains one current location for a screen and reports it once through a DefaultEventListener.
 * The static getLocation builds a fresh client for each request. That client checks that Google
 * Play services is available, connects a GoogleApiClient and, once connected, reads the fused
 * last-known location. When no cached fix exists, it either asks the user to turn on location
 * sources or waits for a single network-provider update, removing the listener after the first
 * fix. Unavailable services, the negative dialog button and a failing update request each report
 * null.
 */
package com.ixrilin.wishbeen.common.common.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;

public class WishbeenLocationClient {

	public ScreenPage mScreenPage;
	public LocationManager mLocationManager;

	public final long LOCATION_UPDATE_MIN_TIME = 0;
	public final float LOCATION_UPDATE_MIN_DISTANCE = 0;

	public WishbeenLocationClient(ScreenPage screen) {
		mScreenPage = screen;

		// onConnected is the only way into the no-argument getLocation, so the lookup starts only
		// after connect succeeds.
		mGoogleApiClient = new GoogleApiClient.Builder(mScreenPage.getBaseActivity())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle connectionHint) {
						getLocation();
					}

					@Override
					public void onConnectionSuspended(int cause) {
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
					}
				}).build();

	}

	public DefaultEventListener<Location> mResultListener;

	public static void getLocation(ScreenPage screen,
			DefaultEventListener<Location> resultListener) {
		WishbeenLocationClient wishBeenLocationClient = new WishbeenLocationClient(screen);
		wishBeenLocationClient.getLocation(resultListener);
	}

	public GoogleApiClient mGoogleApiClient;

	/**
	 * This request code is passed to the Play services error dialog, so the activity's result
	 * callback can tell the resolution result apart from others.
	 */
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * When services are unavailable, shows the resolution dialog before returning false.
	 */
	private boolean isServiceAvailable() {
		int errorCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mScreenPage.getBaseActivity());
		if (errorCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			showServiceDialog(errorCode);
			return false;
		}
	}

	private void showServiceDialog(int errorCode) {
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, mScreenPage.getBaseActivity(),
				CONNECTION_FAILURE_RESOLUTION_REQUEST);
		// getErrorDialog returns null when the error has no resolution dialog, and then nothing is
		// shown.
		if (errorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			FragmentManager manager = mScreenPage.getBaseActivity().getSupportFragmentManager();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(manager, "Activity Recognition");
		}
	}

	/**
	 * Wraps a ready-made Dialog in a DialogFragment so the support fragment manager can show it.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		public Dialog mDialog = null;

		// 보여줄 에러 다이얼로그를 설정한다.
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		// 설정된 에러 다이얼로그를 리턴
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

	private void getLocation(DefaultEventListener<Location> resultListener) {
		// The listener is stored first because the connection callback and the location listener
		// answer through this field later.
		mResultListener = resultListener;

		if (isServiceAvailable() == false) {
			mResultListener.onEvent(null);
			return;
		}

		mGoogleApiClient.connect();
	}

	private void getLocation() {
		// Reads the cached fused fix once and disconnects straight away, so this client is not
		// used again for the lookup.
		Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		mGoogleApiClient.disconnect();
		
		if (location == null) {
			LocationManager locationManager = (LocationManager) mScreenPage.getBaseActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			boolean isNetworkLocEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With the network provider off, the positive button opens location settings without
			// answering the listener, while the negative button answers null.
			if (isNetworkLocEnabled == false) {
				mScreenPage.getBaseActivity().dialogs.showConfirmDialog(R.string.message_043,
						new OnDialogBtnClickListener() {
							@Override
							public void onClick() {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								mScreenPage.startActivity(intent);
							}
						}, new OnDialogBtnClickListener() {

							@Override
							public void onClick() {
								mResultListener.onEvent(null);
							}
						});
			} else {
				// Without a cached fix, waits for one network-provider update; an exception from
				// the request answers null instead.
				try {
					mLocationManager = (LocationManager) mScreenPage.getBaseActivity()
							.getSystemService(Context.LOCATION_SERVICE);
					mLocationManager.removeUpdates(mLocationListener);
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE,
							mLocationListener);
				} catch (Exception e) {
					mResultListener.onEvent(null);
				}

			}
		} else {
			mResultListener.onEvent(location);
		}
	}

	public LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		// Works one-shot: the first fix is delivered and the listener is removed, so later updates
		// are not reported.
		@Override
		public void onLocationChanged(Location location) {
			mResultListener.onEvent(location);
			mLocationManager.removeUpdates(mLocationListener);
		}
	};

}
