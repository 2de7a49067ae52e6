/*
 * Reports taps on the empty space around a RecyclerView's children to one click listener, and
 * still passes every touch event on to normal RecyclerView dispatch. A press that starts outside
 * any child sets a flag. A later release outside any child then fires the listener, while a
 * release over a child clears the flag.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClickableRecyclerView extends RecyclerView {

    /**
     * Only a press in empty space sets this and any release clears it, so a press on a child that
     * ends in empty space fires nothing.
     */
    public boolean isTouchedDown = false;

    public OnClickListener mListener;

    public ClickableRecyclerView(Context context, AttributeSet set) {
        super(context, set, 0);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {

            View view = findChildViewUnder(event.getX(), event.getY());
            if (view == null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouchedDown = true;
                } else if (isTouchedDown && event.getAction() == MotionEvent.ACTION_UP) {
                    isTouchedDown = false;
                    if (mListener != null) {
                        mListener.onClick(this);
                    }
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouchedDown = false;
                }
            }

        return super.dispatchTouchEvent(event);
    }

    public void setOnOutsideClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
