/*
 * Fades a view in and out by animating alpha to 1 or 0 over a duration that defaults to 200 ms.
 */
package com.ixrilin.wishbeen.common.common.visible.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class FadeAnimation extends VisibleAnimation {
    public int duration = 200;

    public FadeAnimation() {}

    public FadeAnimation(int duration) {
        this.duration = duration;
    }
    @Override
    public ValueAnimator createShowAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "alpha", 1);
        anim.setDuration(duration);
        return anim;
    }

    @Override
    public ValueAnimator createHideAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "alpha", 0);
        anim.setDuration(duration);
        return anim;
    }

    @Override
    public void onHiddenAnimation() {
        // Set to GONE after the fade so the transparent view no longer takes up space or receives
        // touches.
        getView().setVisibility(View.GONE);
    }

    @Override
    public void onShowAnimation() {
        // This runs from the show animator's start callback, so the view is visible before alpha
        // begins to rise.
        getView().setVisibility(View.VISIBLE);
    }
}
