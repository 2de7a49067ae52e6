/*
 * Sits between a MultiPointerGestureDetector and a transform listener. Touch events go into the
 * pointer detector, and its begin, update and end callbacks are forwarded unchanged. The listener
 * then reads pivot, translation and scale back from this object. Nothing is stored here; each
 * getter works these out at call time from the pointer detector's start and current arrays.
 */
package com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture;

import android.view.MotionEvent;

/**
 * Turns the pointers of a MultiPointerGestureDetector into a translation of their centre and, with
 * two pointers, a scale by the change of their distance about their starting centre.
 */
public class TransformGestureDetector implements MultiPointerGestureDetector.Listener {

    public interface Listener {
        void onGestureBegin(TransformGestureDetector detector);

        void onGestureUpdate(TransformGestureDetector detector);

        void onGestureEnd(TransformGestureDetector detector);
    }

    public MultiPointerGestureDetector mDetector;
    public Listener mListener;

    /**
     * The constructor takes over the pointer detector's listener slot, so the callbacks reach this
     * detector and nothing else.
     */
    public TransformGestureDetector(MultiPointerGestureDetector multiPointerGestureDetector) {
        mDetector = multiPointerGestureDetector;
        mDetector.setListener(this);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void onGestureBegin(MultiPointerGestureDetector detector) {
        if (mListener != null) {
            mListener.onGestureBegin(this);
        }
    }

    @Override
    public void onGestureUpdate(MultiPointerGestureDetector detector) {
        if (mListener != null) {
            mListener.onGestureUpdate(this);
        }
    }

    @Override
    public void onGestureEnd(MultiPointerGestureDetector detector) {
        if (mListener != null) {
            mListener.onGestureEnd(this);
        }
    }

    /**
     * Averages only the first count entries, because the arrays can hold stale values past the
     * pointer count; zero pointers give 0 instead of dividing by zero.
     */
    private static float average(float[] values, int count) {
        float sum = 0;
        for (int i = 0; i < count; i++) {
            sum += values[i];
        }
        return count > 0 ? sum / count : 0;
    }

    /**
     * The pivot uses start positions, so a pinch scales about where the fingers began, not where
     * they are now.
     */
    public float getPivotX() {
        return average(mDetector.getStartX(), mDetector.getPointerCount());
    }

    public float getPivotY() {
        return average(mDetector.getStartY(), mDetector.getPointerCount());
    }

    /**
     * Two pointers starting at x 100 and 200 and now at 130 and 250 give centres of 150 and 190, a
     * translation of 40.
     */
    public float getTranslationX() {
        int count = mDetector.getPointerCount();
        return average(mDetector.getCurrentX(), count) - average(mDetector.getStartX(), count);
    }

    public float getTranslationY() {
        int count = mDetector.getPointerCount();
        return average(mDetector.getCurrentY(), count) - average(mDetector.getStartY(), count);
    }

    /**
     * 1 with a single pointer, or while the two pointers started at the same place.
     */
    public float getScale() {
        if (mDetector.getPointerCount() < 2) {
            return 1;
        }
        float[] startX = mDetector.getStartX();
        float[] startY = mDetector.getStartY();
        float[] currentX = mDetector.getCurrentX();
        float[] currentY = mDetector.getCurrentY();

        // Only slots 0 and 1 are read, since the pointer detector keeps at most two; pointers that
        // start 100 apart and are now 150 apart give a scale of 1.5.
        float startDistance = (float) Math.hypot(startX[1] - startX[0], startY[1] - startY[0]);
        float currentDistance = (float) Math.hypot(currentX[1] - currentX[0], currentY[1] - currentY[0]);
        if (startDistance == 0) {
            return 1;
        }
        return currentDistance / startDistance;
    }
}
