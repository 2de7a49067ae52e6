/*
 * Slides a view off one edge to hide it and back to its laid-out place to show it, by animating
 * translationX or translationY over 200 ms. The Position given at construction sets the edge: TOP
 * and LEFT move by a negative distance, BOTTOM and RIGHT by a positive one. The distance comes
 * from setHiddenSize or, when that is left at -1, from the view's own size at the moment hide
 * starts.
 */
package com.ixrilin.wishbeen.common.common.visible.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class DrawAnimation extends VisibleAnimation {
    public static final int ANIMATION_DURATION = 200;

    public Position mPosition;

    /**
     * -1 means the view's measured height is used for TOP and BOTTOM, and its width for LEFT and
     * RIGHT.
     */
    public int mHiddenSize = -1;

    public enum Position {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    public DrawAnimation(Position pos) {
        mPosition = pos;
    }

    @Override
    public ValueAnimator createShowAnimation() {
        ObjectAnimator animator = null;
        if (mPosition == Position.TOP || mPosition == Position.BOTTOM) {
            // Showing always returns the translation to 0, whatever distance the hide used.
            animator = ObjectAnimator.ofFloat(getView(), "translationY", 0);
        } else if (mPosition == Position.LEFT || mPosition == Position.RIGHT) {
            animator = ObjectAnimator.ofFloat(getView(), "translationX", 0);
        }

        animator.setDuration(ANIMATION_DURATION);
        return animator;
    }

    @Override
    public ValueAnimator createHideAnimation() {
        ObjectAnimator animator = null;
        if (mPosition == Position.TOP || mPosition == Position.BOTTOM) {
            int hiddenSize = mHiddenSize;
            if (hiddenSize == -1) {
                hiddenSize = getView().getMeasuredHeight();
            }
            // A size of 0 means layout has not happened yet, so hiding before layout throws rather
            // than animating nothing.
            if (hiddenSize == 0) {
                throw new RuntimeException("View size is 0, Call after layout is formed!");
            }

            if (mPosition == Position.TOP) {
                // For example, a 56 px bar at TOP moves to translationY -56, just above its own
                // top edge.
                animator = ObjectAnimator.ofFloat(getView(), "translationY", -hiddenSize);
            } else if (mPosition == Position.BOTTOM) {
                animator = ObjectAnimator.ofFloat(getView(), "translationY", hiddenSize);
            }
        } else if (mPosition == Position.LEFT || mPosition == Position.RIGHT) {
            int hiddenSize = mHiddenSize;
            if (hiddenSize == -1) {
                hiddenSize = getView().getWidth();
            }
            if (hiddenSize == 0) {
                throw new RuntimeException("View size is 0, Call after layout is formed!");
            }

            if (mPosition == Position.LEFT) {
                animator = ObjectAnimator.ofFloat(getView(), "translationX", -hiddenSize);
            } else if (mPosition == Position.RIGHT) {
                animator = ObjectAnimator.ofFloat(getView(), "translationX", hiddenSize);
            }
        }

        animator.setDuration(ANIMATION_DURATION);
        return animator;
    }

    /**
     * The view keeps its visibility and is only moved out of place.
     */
    @Override
    public void onHiddenAnimation() {
    }

    @Override
    public void onShowAnimation() {
    }

    public void setHiddenSize(int hiddenSize) {
        mHiddenSize = hiddenSize;
    }
}
