/*
 * Loading indicator that inflates a layout into itself and spins its image one full turn every two
 * seconds, without end, around the image's centre. The animation is built once in init(). It is
 * started when the view is attached or becomes visible, and cleared when the view is detached or
 * hidden.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrilin.wishbeen.R;

public class WishBeenLoadingLayout extends FrameLayout {

    public Animation mAnimation;
    public ImageView mImgLoading;

    public WishBeenLoadingLayout( Context context ) {
        super( context );
        init();
    }

    public WishBeenLoadingLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from( getContext() );
        // Because the layout is attached to this FrameLayout, the returned view is this layout
        // itself, and the image is found among the merged children.
        View loadingView = inflater.inflate( R.layout.layout_loading, this, true );
        mImgLoading = (ImageView) loadingView.findViewById( R.id.img_loading );

        // A pivot of 0.5, 0.5 relative to itself keeps the rotation centred on the image rather
        // than on its top-left corner.
        mAnimation = new RotateAnimation( 0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        mAnimation.setDuration( 2000 );				// duration in ms
        mAnimation.setRepeatCount( Animation.INFINITE );				// -1 = infinite repeated
        mAnimation.setRepeatMode( Animation.RESTART );				// restarts each repeat
        mAnimation.setFillAfter( false );
        mAnimation.setInterpolator( new LinearInterpolator() );
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mImgLoading.startAnimation( mAnimation );
    }

    @Override
    public void onDetachedFromWindow() {
        mImgLoading.clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged( View changedView, int visibility ) {
        super.onVisibilityChanged( changedView, visibility );

        // Guards calls that arrive before init() has assigned the image view, since init() runs
        // only after the superclass constructor.
        if ( mImgLoading == null ) {
            return;
        }

        if ( visibility == View.VISIBLE ) {
            mImgLoading.startAnimation( mAnimation );
        } else {
            mImgLoading.clearAnimation();
        }
    }
}
