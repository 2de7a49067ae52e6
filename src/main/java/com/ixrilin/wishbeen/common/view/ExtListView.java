/*
 * ListView that exposes its protected vertical scroll offset and forwards every onScrollChanged
 * call to one optional listener after the base class handles it. The other overrides pass straight
 * through to ListView unchanged.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExtListView extends ListView {

    public static interface OnScrollChangedListener {

        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public OnScrollChangedListener mOnScrollChangedListener = null;

    public ExtListView(Context context) {
        super(context);
    }

    public ExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    /**
     * A public wrapper is needed because computeVerticalScrollOffset is protected in the
     * framework; it lets outside code read the list's current scroll offset.
     */
    public int getVerticalScrollOffset() {

        return computeVerticalScrollOffset();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        // The base class runs first, so the listener sees the view with the scroll already
        // applied.
        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener set, nothing is forwarded; setOnScrollChangedListener(null) turns
        // forwarding off.
        if(mOnScrollChangedListener != null)
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);


    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {

        mOnScrollChangedListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        super.setOnScrollListener(listener);
    }

    @Override
    public void smoothScrollToPosition(int position, int offset) {

        super.smoothScrollToPosition(position, offset);
    }
}
