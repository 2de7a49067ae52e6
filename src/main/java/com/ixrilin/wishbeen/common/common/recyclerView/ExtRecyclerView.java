/*
 * A RecyclerView that never takes focus and that can install the slide-up item animation on
 * request.
 */
package com.ixrilin.wishbeen.common.common.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public class ExtRecyclerView extends RecyclerView {
    private void init() {
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    /**
     * Added rows rise from one row-height below and fade in over 300 ms, easing out. The remove
     * timing keeps the animator's default.
     */
    public void setItemAnimation() {
        MySlideInUpAnimator animator = new MySlideInUpAnimator(new DecelerateInterpolator());
        animator.setAddDuration(300L);
        this.setItemAnimator(animator);
    }

    public ExtRecyclerView(Context context) {
        super(context, (AttributeSet)null, 0);
        this.init();
    }

    public ExtRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.init();
    }
}
