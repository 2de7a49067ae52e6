/*
 * Frame layout that passes every touch event reaching it to an optional listener before normal
 * dispatch to its children; it observes events without consuming them.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.common.common.DefaultEventListener;

public class TouchableWrapper extends FrameLayout {

    public DefaultEventListener<MotionEvent> mListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	if(mListener != null) {
    		mListener.onEvent(event);
    	}
        // The return value comes only from normal dispatch, so the listener cannot block or
        // consume events.
        return super.dispatchTouchEvent(event);
    }
    
    public void setOnDispatchTouchEvent(DefaultEventListener<MotionEvent> listener) {
    	mListener = listener;
    }
}
