package com.ixrilin.wishbeen.common.utils.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class BounceAnimation {

    public static final int DURATION = 400;

    /**
     * Makes the view visible and grows it from nothing about its center, overshooting a little
     * before it settles at full size.
     */
    public static void show(View view) {
        view.setVisibility(View.VISIBLE);

        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
        animation.setInterpolator(new OvershootInterpolator(3f));
        view.startAnimation(animation);
    }
}
