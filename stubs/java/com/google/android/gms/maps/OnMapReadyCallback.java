// Stand-in for Google Play services Maps OnMapReadyCallback: plain callback interface; no map is drawn.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
