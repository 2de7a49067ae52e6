/*
 * Shows the device's own position on a Google map as a marker that follows location updates and
 * turns to the orientation sensor's heading. After construction, start must be called with the map
 * and marker before changeActionOfMyPosition, because start sets the mMap, mMarker and
 * mSensorManager that the listeners and mode changes use. changeActionOfMyPosition switches to
 * CANCEL, which stops updates and restores the small icon, or to one of two tracking modes. The
 * tracking modes first pass through the location permission request and a one-off fix from
 * WishbeenLocationClient before the listeners are registered. mPositionType decides the icon size
 * and whether the camera follows each update, and stop unregisters both listeners.
 */
package com.ixrilin.wishbeen.common.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

public class MyPositionHandler {
	public GoogleMap mMap;
	public Marker mMarker;
	public Type mPositionType = Type.CANCEL;
	public SensorManager mSensorManager;

	public static enum Type {
		CANCEL, MY_POSITION, MY_POSITION_WITH_DIRECTION;
	}

	/**
	 * Rounds the first orientation value to whole degrees and applies it as the marker rotation;
	 * for example, 123.6 becomes 124.
	 */
	public SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float degree = Math.round(event.values[0]);

			if (mMarker != null) {
				mMarker.setRotation(degree);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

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

		// Every update moves the marker. Only MY_POSITION_WITH_DIRECTION also re-centres the
		// camera at zoom 16, so MY_POSITION leaves the camera where the user put it.
		@Override
		public void onLocationChanged(Location location) {
			mMarker.setPosition(new LatLng(location.getLatitude(), location
					.getLongitude()));
			if (mPositionType == Type.MY_POSITION_WITH_DIRECTION) {
				CameraUpdate upCam = CameraUpdateFactory.newLatLngZoom(
						new LatLng(location.getLatitude(), location
								.getLongitude()), 16);
				mMap.animateCamera(upCam);
			}
		}
	};

	public BaseActivity mActivity;
	public LocationManager mLocationManager;

	/**
	 * Zero minimum time and distance ask the provider for updates as often as it produces them.
	 */
	public final long LOCATION_UPDATE_MIN_TIME = 0;
	public final float LOCATION_UPDATE_MIN_DISTANCE = 0;

	public MyPositionHandler(BaseActivity activity) {
		this.mActivity = activity;

		mLocationManager = (LocationManager) mActivity
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The icon size follows mPositionType, so callers set the mode before calling this. The
	 * direction mode uses the 146.67 dp image and every other mode the 16.67 dp dot, both
	 * converted to pixels for the current screen.
	 */
	private Bitmap getMyPositionBitmap() {
		Bitmap bitmap;
		if (mPositionType == Type.MY_POSITION_WITH_DIRECTION) {
			int width = Utils.getPixelFormDp(mActivity, 146.67f);
			int height = Utils.getPixelFormDp(mActivity, 146.67f);
			bitmap = WishBeenUtils.getResizedBitmap(mActivity,
					R.drawable.img_map_location_01, width, height);
		} else {
			int width = Utils.getPixelFormDp(mActivity, 16.67f);
			int height = Utils.getPixelFormDp(mActivity, 16.67f);
			bitmap = WishBeenUtils.getResizedBitmap(mActivity,
					R.drawable.img_map_location_00, width, height);
		}
		return bitmap;
	}

	/**
	 * Relies on start having set mSensorManager, and asks for readings at the game rate.
	 */
	private void startOrientationSensor() {
		mSensorManager.registerListener(mSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * The null check lets stop run before start has obtained the sensor manager.
	 */
	private void stopOrientationSensor() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
	}

	public void changeActionOfMyPosition(final Type type,
			final DefaultEventListener<Void> listener) {
		// CANCEL takes effect at once, with no permission check. The mode is set first so
		// getMyPositionBitmap returns the small icon, then both listeners are removed and the
		// listener is notified.
		if (type == Type.CANCEL) {
			mPositionType = type;
			stopOrientationSensor();
			mLocationManager.removeUpdates(mLocationListener);

			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromBitmap(getMyPositionBitmap());
			mMarker.setIcon(icon);
			listener.onEvent(null);
			return;
		}

		mActivity.permissionRequester
				.getLocationPermission(new DefaultEventListener<Boolean>() {

					@Override
					public void onEvent(Boolean data) {
						// A denied permission ends here, with no callback to listener and the mode
						// unchanged.
						if (data == true) {
							WishbeenLocationClient.getLocation(mActivity,
									new DefaultEventListener<Location>() {
										@Override
										public void onEvent(
												Location myLocation) {
											// Without an initial fix the user sees a toast, and
											// the mode, listeners and marker stay as they were;
											// listener is not called.
											if (myLocation == null) {
												Toast.makeText(
														mActivity,
														R.string.message_044,
														Toast.LENGTH_SHORT)
														.show();
												return;
											}

											// The mode is set before the icon below is chosen.
											// Removing the listener before requesting again keeps
											// it registered once when the mode changes repeatedly.
											mPositionType = type;
											// Register the listener with the
											// Location Manager to receive
											// location updates

											mLocationManager
													.removeUpdates(mLocationListener);
											mLocationManager
													.requestLocationUpdates(
															getBestProvider(),
															LOCATION_UPDATE_MIN_TIME,
															LOCATION_UPDATE_MIN_DISTANCE,
															mLocationListener);

											startOrientationSensor();

											mMarker.setPosition(new LatLng(
													myLocation.getLatitude(),
													myLocation.getLongitude()));

											// The camera jumps to the fix at zoom 16 in both
											// tracking modes. The marker then gets the icon for
											// the new mode and is made visible, since start hid
											// it.
											mMap.animateCamera(CameraUpdateFactory
													.newLatLngZoom(
															new LatLng(
																	myLocation
																			.getLatitude(),
																	myLocation
																			.getLongitude()),
															16));
											BitmapDescriptor icon = BitmapDescriptorFactory
													.fromBitmap(getMyPositionBitmap());
											mMarker.setIcon(icon);

											mMarker.setVisible(true);

											listener.onEvent(null);
										}
									});
						}
					}
				});
	}

	/**
	 * Asks for a fine-accuracy, low-power provider; passing true limits the choice to enabled
	 * providers.
	 */
	public String getBestProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);
		String provider = mLocationManager.getBestProvider(criteria, true);
		return provider;
	}

	public Marker getMarker() {
		return mMarker;
	}

	public MyPositionHandler.Type getPositionType() {
		return mPositionType;
	}

	/**
	 * Hides the marker until the first fix and centres its anchor, so rotation turns it around the
	 * position point. It also clears any earlier registration of the location listener.
	 */
	public void start(GoogleMap map, Marker myPositionMarker) {
		mMap = map;
		mMarker = myPositionMarker;

		mMarker.setIcon(BitmapDescriptorFactory
				.fromBitmap(getMyPositionBitmap()));
		mMarker.setAnchor(0.5f, 0.5f);
		mMarker.setVisible(false);
		mSensorManager = (SensorManager) mActivity
				.getSystemService(Context.SENSOR_SERVICE);

		mLocationManager.removeUpdates(mLocationListener);
	}

	public void stop() {
		mLocationManager.removeUpdates(mLocationListener);
		stopOrientationSensor();
	}
}
