/*
 * Horizontal scroll view that reports drag scrolling to a listener as it happens and, after a
 * fling, reports only when the fling seems to stop. fling() sets a flag that switches
 * onScrollChanged from forwarding positions to watching for a stop condition. The flag is cleared
 * once that stop is reported, so forwarding then resumes.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ExtHorizontalScrollView extends HorizontalScrollView {



    public static interface OnScrollChangedListener {

        public void onScrollChanged(int l, int t, int oldl, int oldt);

        public void onScrollStopped();
    }

    public OnScrollChangedListener mOnScrollChangedListener;
    public boolean isFling = false;

    public ExtHorizontalScrollView(Context context) {
        super(context);
    }

    public ExtHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);

        isFling = true;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);

        if(isFling) {

            // A stop is assumed when the step is under 2 pixels, the offset reaches the measured
            // width, or the offset returns to 0; for example, a step from 300 to 301 ends the
            // fling.
            if(Math.abs(l - oldl) < 2 || l >= getMeasuredWidth() ||  l == 0) {
                if(mOnScrollChangedListener != null) {
                    mOnScrollChangedListener.onScrollStopped();
                }
                isFling = false;
            }

        } else {

            if(mOnScrollChangedListener != null) {
                mOnScrollChangedListener.onScrollChanged(l, t,  oldl, oldt);
            }
        }

    }

    public void setOnScrollChanged(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }
}
