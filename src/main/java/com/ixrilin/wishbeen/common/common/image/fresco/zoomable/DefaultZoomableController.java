package com.ixrilin.wishbeen.common.common.image.fresco.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture.TransformGestureDetector;

/**
 * Keeps the view's transform. Each gesture update starts again from the transform the gesture
 * began with, scales it about the pinch centre, moves it with the pointers, and then shifts it so
 * the image does not leave the view needlessly.
 */
public class DefaultZoomableController implements TransformGestureDetector.Listener {

    public interface Listener {
        void onTransformChanged(Matrix transform);
    }

    /**
     * Pinching keeps the scale in this range; a transform already outside it is not pulled back.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 3.0f;

    public TransformGestureDetector mGestureDetector;
    public Listener mListener;
    public boolean mScaleEnabled = true;

    public RectF mViewBounds = new RectF();
    public RectF mImageBounds = new RectF();
    public Matrix mPreviousTransform = new Matrix();
    public Matrix mActiveTransform = new Matrix();

    public DefaultZoomableController(TransformGestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
        mGestureDetector.setListener(this);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setViewBounds(RectF viewBounds) {
        mViewBounds.set(viewBounds);
    }

    public void setImageBounds(RectF imageBounds) {
        mImageBounds.set(imageBounds);
    }

    public Matrix getTransform() {
        return mActiveTransform;
    }

    public void setTransform(Matrix transform) {
        mActiveTransform.set(transform);
        if (mListener != null) {
            mListener.onTransformChanged(mActiveTransform);
        }
    }

    public boolean isZoomed() {
        return getScale(mActiveTransform) > MIN_SCALE + 0.001f;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * The length of the transformed x unit vector, so a rotation does not change it.
     */
    private static float getScale(Matrix transform) {
        float[] values = new float[9];
        transform.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * How far to move [imageStart, imageEnd] along one axis. An image smaller than the limit is
     * centred on limitCenter; a larger one is moved just enough to cover the limit.
     */
    public static float getOffset(float imageStart, float imageEnd, float limitStart, float limitEnd, float limitCenter) {
        float imageSize = imageEnd - imageStart;
        float limitSize = limitEnd - limitStart;
        if (imageSize < limitSize) {
            return limitCenter - (imageStart + imageEnd) / 2;
        }
        if (imageStart > limitStart) {
            return limitStart - imageStart;
        }
        if (imageEnd < limitEnd) {
            return limitEnd - imageEnd;
        }
        return 0;
    }

    /**
     * Nothing is limited until the image has bounds.
     */
    private void limitTranslation() {
        if (mImageBounds.isEmpty()) {
            return;
        }
        RectF bounds = new RectF(mImageBounds);
        mActiveTransform.mapRect(bounds);

        float dx = getOffset(bounds.left, bounds.right, mViewBounds.left, mViewBounds.right, mViewBounds.centerX());
        float dy = getOffset(bounds.top, bounds.bottom, mViewBounds.top, mViewBounds.bottom, mViewBounds.centerY());
        mActiveTransform.postTranslate(dx, dy);
    }

    @Override
    public void onGestureBegin(TransformGestureDetector detector) {
        mPreviousTransform.set(mActiveTransform);
    }

    @Override
    public void onGestureUpdate(TransformGestureDetector detector) {
        mActiveTransform.set(mPreviousTransform);

        if (mScaleEnabled) {
            float previousScale = getScale(mPreviousTransform);
            float minScale = Math.min(MIN_SCALE, previousScale);
            float maxScale = Math.max(MAX_SCALE, previousScale);
            float scale = detector.getScale();
            if (previousScale * scale < minScale) {
                scale = minScale / previousScale;
            } else if (previousScale * scale > maxScale) {
                scale = maxScale / previousScale;
            }
            mActiveTransform.postScale(scale, scale, detector.getPivotX(), detector.getPivotY());
        }
        mActiveTransform.postTranslate(detector.getTranslationX(), detector.getTranslationY());
        limitTranslation();

        if (mListener != null) {
            mListener.onTransformChanged(mActiveTransform);
        }
    }

    @Override
    public void onGestureEnd(TransformGestureDetector detector) {
    }
}
