/*
 * Base for the show and hide animations of a single view. show and hide ask the subclass for a
 * fresh ValueAnimator each time, attach listeners that pass start, frame and end events to the two
 * OnAnimationListeners, and start it. While mIsAnimating is set, any show or hide call does
 * nothing, so the owner must re-check its wanted state when an animation ends. setView and
 * setOnAnimationListener must be called first, because animator creation and the callbacks use
 * them unchecked.
 */
package com.ixrilin.wishbeen.common.common.visible.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public abstract class VisibleAnimation {
    /**
     * Set in the start callback and cleared in the end callback, not when start() is called.
     */
    public boolean mIsAnimating = false;

    public View mView;
    public ValueAnimator mShowAnimation;
    public ValueAnimator mHideAnimation;
    public OnAnimationListener mOnShowAnimationListener;
    public OnAnimationListener mOnHideAnimationListener;

    public View getView() {
        return mView;
    }

    /**
     * Ignored while animating; the request is dropped, not queued.
     */
    public void show() {
        if (mIsAnimating) return;
        setShowAnimations();
        mShowAnimation.start();
    }

    public void hide() {
        if (mIsAnimating) return;
        setHideAnimations();
        mHideAnimation.start();
    }

    public void setOnAnimationListener(OnAnimationListener onShowAnimationListener,
                                       OnAnimationListener onHideAnimationListener) {
        mOnShowAnimationListener = onShowAnimationListener;
        mOnHideAnimationListener = onHideAnimationListener;
    }

    public void setView(View view) {
        mView = view;
    }

    /**
     * A new animator gets its own listeners on each call, so listeners never pile up on a reused
     * animator.
     */
    private void setHideAnimations() {
        mHideAnimation = createHideAnimation();
        mHideAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mOnHideAnimationListener.onStart();
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The subclass hook runs first. The flag is cleared before the owner's onEnd, so a
                // show requested from onEnd is not dropped by the guard.
                onHiddenAnimation();
                mIsAnimating = false;
                mOnHideAnimationListener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mHideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                mOnHideAnimationListener.onUpdate(value);
            }
        });
    }

    private void setShowAnimations() {
        mShowAnimation = createShowAnimation();
        mShowAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mOnShowAnimationListener.onStart();
                mIsAnimating = true;
                // Unlike onHiddenAnimation, which runs at the end, the show hook runs at the
                // start.
                onShowAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
                mOnShowAnimationListener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mShowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is whatever the subclass animator produces, a Float for ofFloat
                // animators.
                Object value = animation.getAnimatedValue();
                mOnShowAnimationListener.onUpdate(value);
            }
        });
    }

    /**
     * Called on every show and must return a non-null animator that targets getView().
     */
    public abstract ValueAnimator createShowAnimation();

    public abstract ValueAnimator createHideAnimation();

    public abstract void onHiddenAnimation();

    public abstract void onShowAnimation();

    public interface OnAnimationListener {

        void onStart();

        void onUpdate(Object value);

        void onEnd();
    }
}
