/*
 * Extends the material TabLayout so that one outside listener can watch its scrolling. After the
 * base class handles a scroll change, onScrollChanged passes the new and old offsets to the
 * listener set through setOnScrollChanged.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.tab;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.R;
import com.google.android.material.tabs.TabLayout;

public class ExtTabLayout extends TabLayout {
    public ExtTabLayout(Context context, AttributeSet attrs) {
        // Uses the material tabStyle attribute as the default style, so instances built from XML
        // take the theme's tab style.
        super(context, attrs, R.attr.tabStyle);
    }
    public ExtTabLayout(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Holds at most one listener. Setting another replaces it, and null stops the forwarding.
     */
    public OnScrollChangedListener mOnScrollChangedListener;
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(final int l, final int t, final int oldl, final int oldt);
    }

    public void setOnScrollChanged(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

}
