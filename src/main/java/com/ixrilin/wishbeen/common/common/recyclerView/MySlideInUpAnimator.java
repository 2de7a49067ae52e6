/*
 * An item animator that moves rows vertically by their own height: added rows rise into place
 * while fading in, and removed rows sink while fading out. It fills in the per-holder hooks of the
 * recyclerview-animators BaseItemAnimator, which sets each added row's start state through
 * preAnimateAddImpl before running animateAddImpl.
 */
package com.ixrilin.wishbeen.common.common.recyclerView;

import android.view.ViewPropertyAnimator;

import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.animators.BaseItemAnimator;

public class MySlideInUpAnimator extends BaseItemAnimator {

    public MySlideInUpAnimator() {
    }

    public MySlideInUpAnimator(Interpolator interpolator) {
        setInterpolator(interpolator);
    }

    @Override
    public void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        // The duration and interpolator come from the base animator, so its setters apply here.
        // The listener hands the end of the animation back to the base so it can finish the
        // holder.
        ViewPropertyAnimator viewPropertyAnimatorCompat = holder.itemView.animate();
        viewPropertyAnimatorCompat
                .translationY((float) holder.itemView.getHeight())
                .alpha(0.0F)
                .setDuration(this.getRemoveDuration())
                .setInterpolator(this.getInterpolator())
                .setListener(new DefaultRemoveAnimatorListener(holder))
                .setStartDelay(0L)
                .start();
    }

    @Override
    public void animateAddImpl(final RecyclerView.ViewHolder holder) {
        ViewPropertyAnimator viewPropertyAnimatorCompat = holder.itemView.animate();
        viewPropertyAnimatorCompat
                .translationY(0.0F)
                .alpha(1.0F)
                .setDuration(this.getAddDuration())
                .setInterpolator(this.getInterpolator())
                .setListener(new DefaultAddAnimatorListener(holder))
                .setStartDelay(0L)
                .start();
    }

    @Override
    public void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // The starting state for an add: a row 120 px tall begins 120 px below its slot and fully
        // transparent, and animateAddImpl then moves it to 0 and full opacity.
        holder.itemView.setTranslationY((float) holder.itemView.getHeight());
        holder.itemView.setAlpha(0.0F);
    }
}
