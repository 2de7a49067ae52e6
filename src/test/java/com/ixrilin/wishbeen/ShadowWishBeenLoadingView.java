package com.ixrilin.wishbeen;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenLoadingView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part (named in robolectric.properties): on a device a view animation moves on only
 * while its view is drawn, so the loading view's endless animation, started when a parent of a
 * hidden loading view is shown, never runs; Robolectric runs every started animation at once,
 * which would keep the main looper busy for ever. Here it starts only while the loading view
 * itself is visible.
 */
@Implements(WishBeenLoadingView.class)
public class ShadowWishBeenLoadingView extends ShadowViewGroup {
    @RealObject
    WishBeenLoadingView real;

    @Implementation
    protected void animateLoading() {
        if (real.getVisibility() == android.view.View.VISIBLE) reflector(LoadingReflector.class, real).animateLoading();
    }

    @ForType(WishBeenLoadingView.class)
    interface LoadingReflector {
        @Direct
        void animateLoading();
    }
}
