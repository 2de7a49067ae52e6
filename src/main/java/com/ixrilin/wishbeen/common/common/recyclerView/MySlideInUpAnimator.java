package com.ixrilin.wishbeen.common.common.recyclerView;

import a.g.h.p;
import a.g.h.s;

import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.a.g_2;

public class MySlideInUpAnimator extends g_2 {

    public MySlideInUpAnimator() {
    }

    public MySlideInUpAnimator(Interpolator interpolator) {
        this.mInterpolator = interpolator;
    }

    /**
     * This value comes from itemView.getHeight(), which is 0 until the view has been laid out.
     */
    @Override
    public void animateRemoveImpl(final RecyclerView.x holder) {
        s viewPropertyAnimatorCompat = p.a(holder.itemView);
        viewPropertyAnimatorCompat
                .c((float) holder.itemView.getHeight())
                .a(0.0F)
                .a(this.getRemoveDuration())
                .a(this.mInterpolator)
                .a(new g_2.c_2(holder))
                .b(0L)
                .b();
    }

    @Override
    public void animateAddImpl(final RecyclerView.x holder) {
        s viewPropertyAnimatorCompat = p.a(holder.itemView);
        viewPropertyAnimatorCompat
                .c(0.0F)
                .a(1.0F)
                .a(this.getAddDuration())
                .a(this.mInterpolator)
                .a(new g_2.b_2(holder))
                .b(0L)
                .b();
    }

    @Override
    public void preAnimateAddImpl(RecyclerView.x holder) {
        // Uses the same height value as the first call in animateRemoveImpl, so it is also 0 for
        // an item that has not been laid out.
        p.k(holder.itemView, (float) holder.itemView.getHeight());
        p.a(holder.itemView, 0.0F);
    }
}
