// Stand-in for Google Play services Maps GoogleMap: keeps markers, polylines, camera and listeners
// in memory; no map is drawn and no tiles are loaded.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final SupportMapFragment mFragment;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private CancelableCallback mPendingCameraCallback;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private final Marker.Owner mMarkerOwner = new Marker.Owner() {
        @Override
        public void onMarkerRemoved(Marker marker) {
            mMarkers.remove(marker);
        }
    };

    private final Polyline.Owner mPolylineOwner = new Polyline.Owner() {
        @Override
        public void onPolylineRemoved(Polyline polyline) {
            mPolylines.remove(polyline);
        }
    };

    /** @param fragment the map's fragment; its view's size is used when framing bounds */
    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkerOwner, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mPolylineOwner, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void clear() {
        for (Marker m : mMarkers) {
            m.hideInfoWindow();
        }
        mMarkers.clear();
        mPolylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelPendingCameraCallback();
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The camera takes its end position at once; the callback's onFinish follows on the main
     * looper, as after a finished animation. A newer camera move before then calls onCancel.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelPendingCameraCallback();
        applyCamera(update);
        if (callback != null) {
            mPendingCameraCallback = callback;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPendingCameraCallback == callback) {
                        mPendingCameraCallback = null;
                        callback.onFinish();
                    }
                }
            });
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    // ---- stand-in only: lets a test look at and tap the in-memory map ----

    /** Markers currently on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /** Polylines currently on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    /**
     * Acts like a tap on the marker: the click listener runs, and unless it returns true the
     * camera centres on the marker and its info window opens.
     */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
        if (!consumed && mMarkers.contains(marker)) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            if (marker.getTitle() != null) {
                marker.showInfoWindow();
            }
        }
        return consumed;
    }

    /** Acts like a tap on the map away from any marker: open info windows close. */
    public void performMapClick(LatLng latLng) {
        for (Marker m : mMarkers) {
            m.hideInfoWindow();
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    private void applyCamera(CameraUpdate update) {
        View view = mFragment != null ? mFragment.getView() : null;
        int w = view != null ? view.getWidth() : 0;
        int h = view != null ? view.getHeight() : 0;
        mCamera = update.apply(mCamera, w, h);
    }

    private void cancelPendingCameraCallback() {
        CancelableCallback pending = mPendingCameraCallback;
        if (pending != null) {
            mPendingCameraCallback = null;
            pending.onCancel();
        }
    }
}
