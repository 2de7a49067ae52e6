/*
 * Loading indicator that cycles through the images in WishBeenApplication.RES_IMG_LOADING,
 * widening each one in horizontally, holding it, then folding it away. Each cycle starts an
 * AnimationSet of expandAnim and collapseAnim on the image. The set's end listener advances
 * imageIndex, wrapping to 0 after the last image, and starts the next cycle. Attaching while
 * visible, or becoming visible, restarts from the first image; detaching or hiding clears the
 * running animation.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.WishBeenApplication;

public class WishBeenLoadingView extends FrameLayout {

    /**
     * These are shared by every instance. Each scale step lasts duration ms, and timeBetween ms is
     * the hold between the end of the expand and the start of the collapse. They are read only in
     * init(), so changing them affects only views created later.
     */
    public static int duration = 80;
    public static int timeBetween = 320;

    public Animation collapseAnim;
    public Animation expandAnim;
    /**
     * Index into RES_IMG_LOADING of the image shown in the current cycle.
     */
    public int imageIndex;
    public ImageView mImgLoading;

    public WishBeenLoadingView( Context context ) {
        super( context );
        init();
    }

    public WishBeenLoadingView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if ( getVisibility() == View.VISIBLE ) {
            // Resetting the index here means each new attachment starts again from the first
            // image.
            imageIndex = 0;
            animateLoading();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        mImgLoading.clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged( View changedView, int visibility ) {
        super.onVisibilityChanged( changedView, visibility );

        if ( mImgLoading == null ) {
            return;
        }

        if ( visibility == View.VISIBLE ) {
            imageIndex = 0;
            animateLoading();
        } else {
            mImgLoading.clearAnimation();
        }
    }

    private void animateLoading() {
        mImgLoading.setImageResource( WishBeenApplication.RES_IMG_LOADING[imageIndex] );

        // Passing false lets each child keep its own interpolator instead of sharing one from the
        // set.
        AnimationSet set = new AnimationSet( false );
        set.addAnimation( expandAnim );
        set.addAnimation( collapseAnim );
        set.setRepeatCount( 1 );
        set.setAnimationListener( listener );
        mImgLoading.startAnimation( set );
    }

    public Animation.AnimationListener listener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart( Animation animation ) {
        }

        @Override
        public void onAnimationRepeat( Animation animation ) {
        }

        @Override
        public void onAnimationEnd( Animation animation ) {
            // Example: with three images, indexes 0 and 1 step to 1 and 2. Index 2 fails the
            // length − 1 > index test and wraps to 0.
            if ( WishBeenApplication.RES_IMG_LOADING.length - 1 > imageIndex ) {
                imageIndex++;
                animateLoading();
            } else {
                imageIndex = 0;
                animateLoading();
            }
        }
    };

    private void init() {
        LayoutInflater inflater = LayoutInflater.from( getContext() );
        View loadingView = inflater.inflate( R.layout.loading3, this, true );
        mImgLoading = (ImageView) loadingView.findViewById( R.id.iv_loading );

        // Scales X from full width to zero while Y stays at 1, around the centre, so the image
        // narrows to a vertical line.
        collapseAnim = new ScaleAnimation( 1f, 0f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f );
        collapseAnim.setInterpolator( new AccelerateInterpolator() );
        // Starts 80 + 320 = 400 ms into the set, after the 80 ms expand and a 320 ms hold, so one
        // pass of the set ends at 480 ms.
        collapseAnim.setStartOffset( duration + timeBetween );
        collapseAnim.setDuration( duration );

        // The reverse of collapseAnim: X grows from zero to full width with no offset, so each
        // cycle opens with it.
        expandAnim = new ScaleAnimation( 0f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f );
        expandAnim.setInterpolator( new DecelerateInterpolator() );
        expandAnim.setDuration( duration );
    }
}
