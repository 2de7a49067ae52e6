// Stand-in for Google Play services Maps SupportMapFragment: a plain fragment with an empty view
// that hands its in-memory GoogleMap to getMapAsync callbacks; no map is drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * The callback runs on the main looper, like the real one: never inside this call, so the
     * caller finishes its own setup first.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getOrCreateMap());
            }
        });
    }

    private GoogleMap getOrCreateMap() {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        return mMap;
    }
}
