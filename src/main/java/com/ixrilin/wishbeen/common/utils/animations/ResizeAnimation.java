/*
 * Animates a view's height from the height it had when the animation was built to a target height,
 * by rewriting its layout params on every frame and asking for a new layout.
 */
package com.ixrilin.wishbeen.common.utils.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    public View view;
    public final int targetHeight;
    public final int startHeight;

    public ResizeAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        startHeight = view.getHeight();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime, e.g. start 100 and target 300 at 0.5 give 200; the cast
        // truncates toward zero.
        int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
