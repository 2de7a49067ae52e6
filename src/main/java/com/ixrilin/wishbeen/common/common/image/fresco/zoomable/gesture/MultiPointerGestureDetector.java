package com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture;

import android.view.MotionEvent;

/**
 * Follows up to two pointers and reports their start and current positions. A gesture starts
 * over, with new start positions, whenever a pointer goes down or up, so the reported movement is
 * always relative to the current set of pointers.
 */
public class MultiPointerGestureDetector {

    public interface Listener {
        void onGestureBegin(MultiPointerGestureDetector detector);

        void onGestureUpdate(MultiPointerGestureDetector detector);

        void onGestureEnd(MultiPointerGestureDetector detector);
    }

    public static final int MAX_POINTERS = 2;

    public boolean mGestureInProgress = false;
    public int mPointerCount = 0;
    public int[] mId = new int[MAX_POINTERS];
    public float[] mStartX = new float[MAX_POINTERS];
    public float[] mStartY = new float[MAX_POINTERS];
    public float[] mCurrentX = new float[MAX_POINTERS];
    public float[] mCurrentY = new float[MAX_POINTERS];

    public Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public int getPointerCount() {
        return mPointerCount;
    }

    public float[] getStartX() {
        return mStartX;
    }

    public float[] getStartY() {
        return mStartY;
    }

    public float[] getCurrentX() {
        return mCurrentX;
    }

    public float[] getCurrentY() {
        return mCurrentY;
    }

    /**
     * Moves only count once a down event has been seen, so a stream whose down went elsewhere
     * (a double tap, for example) moves nothing.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mPointerCount == 0) {
                    break;
                }
                for (int i = 0; i < mPointerCount; i++) {
                    int index = event.findPointerIndex(mId[i]);
                    if (index != -1) {
                        mCurrentX[i] = event.getX(index);
                        mCurrentY[i] = event.getY(index);
                    }
                }
                if (mGestureInProgress) {
                    if (mListener != null) {
                        mListener.onGestureUpdate(this);
                    }
                } else {
                    startGesture();
                }
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                stopGesture();
                collectPointers(event);
                if (mPointerCount > 0) {
                    startGesture();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                stopGesture();
                mPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * The pointer that is going up is left out, and so is any pointer past the second.
     */
    private void collectPointers(MotionEvent event) {
        int action = event.getActionMasked();
        int upIndex = (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) ? event.getActionIndex() : -1;

        mPointerCount = 0;
        for (int i = 0; i < event.getPointerCount() && mPointerCount < MAX_POINTERS; i++) {
            if (i == upIndex) {
                continue;
            }
            mId[mPointerCount] = event.getPointerId(i);
            mStartX[mPointerCount] = mCurrentX[mPointerCount] = event.getX(i);
            mStartY[mPointerCount] = mCurrentY[mPointerCount] = event.getY(i);
            mPointerCount++;
        }
    }

    private void startGesture() {
        mGestureInProgress = true;
        if (mListener != null) {
            mListener.onGestureBegin(this);
        }
    }

    private void stopGesture() {
        if (mGestureInProgress) {
            mGestureInProgress = false;
            if (mListener != null) {
                mListener.onGestureEnd(this);
            }
        }
    }
}
