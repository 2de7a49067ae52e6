// Stand-in for Google Play services Maps Marker: keeps the marker's state in memory; no map is drawn.
package com.google.android.gms.maps.model;

/**
 * Keeps a marker's state in fields. remove only clears the info-window flag and tells the owner,
 * so the object can still be read and changed afterwards. showInfoWindow does nothing while the
 * marker is hidden, and setVisible(false) also closes the window.
 */
public final class Marker {
    /** Called by the stand-in GoogleMap when a marker is removed. */
    public interface Owner {
        void onMarkerRemoved(Marker marker);
    }

    private final Owner mOwner;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;
    private float mAnchorU;
    private float mAnchorV;
    private float mZIndex;
    private float mRotation;
    private boolean mVisible;
    private boolean mInfoWindowShown;
    private Object mTag;

    public Marker(Owner owner, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        mOwner = owner;
        mPosition = options.position;
        mTitle = options.title;
        mSnippet = options.snippet;
        mIcon = options.icon;
        mAnchorU = options.anchorU;
        mAnchorV = options.anchorV;
        mVisible = options.visible;
    }

    public void remove() {
        mInfoWindowShown = false;
        if (mOwner != null) {
            mOwner.onMarkerRemoved(this);
        }
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setAnchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible) {
            mInfoWindowShown = false;
        }
    }

    public void showInfoWindow() {
        // Nothing is drawn; the flag only records that the window is open.
        if (mVisible) {
            mInfoWindowShown = true;
        }
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    @Override
    public String toString() {
        return "Marker{" + mPosition + " title=" + mTitle + " snippet=" + mSnippet + "}";
    }
}
