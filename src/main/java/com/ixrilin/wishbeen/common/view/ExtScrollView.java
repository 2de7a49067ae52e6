/*
 * ScrollView that forwards each onScrollChanged call to one optional listener after the base class
 * has handled it. setOnScrollChanged replaces any earlier listener, and passing null turns
 * forwarding off.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ExtScrollView extends ScrollView {

    public static interface OnScrollChangedListener {
        public void onScrollStopped();

        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public OnScrollChangedListener mOnScrollChangedListener;

    public ExtScrollView(Context context) {
        super(context);
    }

    public ExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void onScrollChanged(int l, int t, int oldl, int oldt) {

        // The base class runs first, so the listener sees the new scroll position already in
        // effect.
        super.onScrollChanged(l, t, oldl, oldt);

        if(mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }

    }

    public void setOnScrollChanged(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }
}
