/*
 * Adds timed transform changes to the gesture-driven controller. setTransform with a positive
 * duration hands off to setTransformAnimated, which builds a ValueAnimator whose frames feed
 * interpolated matrices into the inherited setTransform, so the listener sees every step. The one
 * mAnimator field is the shared state: stopAnimation clears and cancels it before any new
 * animation, any immediate set and any gesture begins, so at most one animator drives the
 * transform at a time.
 */
package com.ixrilin.wishbeen.common.common.image.fresco.zoomable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;

import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture.TransformGestureDetector;

/**
 * Adds animated transforms. An animation moves every matrix value in a straight line from the
 * current transform to the target. A new animation or a new gesture stops the running one, which
 * still reports completion.
 */
public class AnimatedZoomableController extends DefaultZoomableController {

    /**
     * The running animator, or null once stopped; only setTransformAnimated and stopAnimation
     * assign it.
     */
    public ValueAnimator mAnimator;

    public AnimatedZoomableController(TransformGestureDetector gestureDetector) {
        super(gestureDetector);
    }

    /**
     * A duration of 0 or less sets the transform at once and then runs onComplete.
     */
    public void setTransform(Matrix transform, long durationMs, Runnable onComplete) {
        if (durationMs > 0) {
            setTransformAnimated(transform, durationMs, onComplete);
            return;
        }

        // Stopping first keeps a running animation from overwriting this immediate transform on
        // its next frame.
        stopAnimation();
        setTransform(transform);
        if (onComplete != null) {
            onComplete.run();
        }
    }

    public void setTransformAnimated(Matrix transform, long durationMs, final Runnable onComplete) {
        stopAnimation();

        // Start values come from the transform at call time, so an animation cut short hands its
        // current state to the next one; values and matrix are reused by every frame instead of
        // allocated per frame.
        final float[] startValues = new float[9];
        final float[] endValues = new float[9];
        final float[] values = new float[9];
        final Matrix matrix = new Matrix();
        getTransform().getValues(startValues);
        transform.getValues(endValues);

        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMs);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction has already passed through the decelerating interpolator; at 0.5 a
                // scale value going from 1 to 3 reads 2.
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    values[i] = startValues[i] + (endValues[i] - startValues[i]) * fraction;
                }
                matrix.setValues(values);
                setTransform(matrix);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            // The field is cleared before cancel, so an onComplete run by the cancellation that
            // starts a new animation keeps its new animator in the field.
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    @Override
    public void onGestureBegin(TransformGestureDetector detector) {
        // Stopped before the base class snapshots the starting transform, so later frames cannot
        // change the transform the gesture builds on.
        stopAnimation();
        super.onGestureBegin(detector);
    }
}
