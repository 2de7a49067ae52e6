/*
 * Map fragment that lays a transparent, full-size layer over the map view so the host is told each
 * time a touch starts or ends on the map. The layer passes every event on, so map gestures still
 * work.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment {
    public OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        // The layer is added as the last child of the returned layout, which draws it above the
        // map so it receives touches first.
        layout.setClickable(true);
        
        TouchableWrapperLayout frameLayout = new TouchableWrapperLayout(getActivity());
        frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        ((ViewGroup)layout).addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }
    
    /**
     * An inner, non-static class, so it reads the enclosing fragment's current mListener on each
     * event.
     */
    public class TouchableWrapperLayout extends FrameLayout {
    	public TouchableWrapperLayout(Context context) {
    		super(context);
    	}
    	
    	@Override
    	public boolean dispatchTouchEvent(MotionEvent ev) {
    		switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // setListener must be called before the map is touched; the listener is invoked
                // here without a null check.
                mListener.onTouch();
                break;
            case MotionEvent.ACTION_UP:
			    mListener.onTouch();
                break;
    		}
    		// Dispatch continues normally, so the map still receives the same down and up events.
    		return super.dispatchTouchEvent(ev);
    	}
    }
}
