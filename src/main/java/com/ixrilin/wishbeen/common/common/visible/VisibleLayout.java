/*
 * A view that keeps a visible flag and, once a VisibleAnimation is attached through setConfig,
 * animates between shown and hidden instead of switching at once. show and hide set mIsVisible
 * first and then start the animation. The animation ignores new requests while one is running, so
 * each listener's onEnd compares mIsVisible with the direction that just finished and starts the
 * opposite animation if the flag changed in the meantime. Subclasses follow progress through
 * onAnimationUpdated, and mOnAnimationFinished receives true or false once the layout settles.
 */
package com.ixrilin.wishbeen.common.common.visible;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.visible.animation.VisibleAnimation;

public class VisibleLayout extends BaseView {
    /**
     * When false, show and hide return without touching the flag or the animation.
     */
    public boolean mCanBeHidden = true;
    /**
     * The requested state; while an animation runs it can differ from what is on screen.
     */
    public boolean mIsVisible = true;
    public VisibleAnimation mAnimation;
    public DefaultEventListener<Boolean> mOnAnimationFinished;

    public VisibleAnimation.OnAnimationListener mShowAnimationListener = new VisibleAnimation.OnAnimationListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(Object value) {
            onAnimationUpdated(value);
        }

        @Override
        public void onEnd() {
            // A hide request arrived during this show animation and was dropped by the animation's
            // running guard, so hide now; the finished listener is told only once the state has
            // settled.
            if (!mIsVisible) {
                mAnimation.hide();
            } else {
                if (mOnAnimationFinished != null) {
                    mOnAnimationFinished.onEvent(true);
                }
            }
        }
    };
    public VisibleAnimation.OnAnimationListener mHideAnimationListener = new VisibleAnimation.OnAnimationListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(Object value) {
            onAnimationUpdated(value);
        }

        @Override
        public void onEnd() {
            // The same as the show case in reverse: a show request arrived while hiding, so
            // animate back in.
            if (mIsVisible) {
                mAnimation.show();
            } else {
                if (mOnAnimationFinished != null) {
                    mOnAnimationFinished.onEvent(false);
                }
            }
        }
    };

    public VisibleLayout(Context context) {
        super(context);
    }

    public VisibleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
    }

    /**
     * Hook called on every animator frame with the animated value, a Float for the animations in
     * this package; it does nothing here.
     */
    public void onAnimationUpdated(Object value) {
    }

    /**
     * Switches at once, without animation; the flag is updated even when mCanBeHidden is false.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
        mIsVisible = visible;
    }

    /**
     * It is called with the current flag, so it goes on only when the layout is hidden. Without an
     * animation the flag is still set, but the view's own visibility is left as it was.
     */
    private synchronized void show(boolean isDirectly) {
        if (isDirectly) {
            return;
        }
        if (!mCanBeHidden) {
            return;
        }
        mIsVisible = true;

        if (mAnimation == null) {
            return;
        }

        // The view is made visible before animating so the slide or fade-in can be seen.
        setVisibility(VISIBLE);
        mAnimation.show();
    }

    public void show() {
        show(mIsVisible);
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * It is called with the current flag, so it goes on only when the layout is shown. The view is
     * not made invisible here; that is left to the animation's end hook.
     */
    private synchronized void hide(boolean isDirectly) {
        if (!isDirectly) {
            return;
        }
        if (!mCanBeHidden) {
            return;
        }
        mIsVisible = false;

        if (mAnimation == null) {
            return;
        }

        mAnimation.hide();
    }

    public void hide() {
        hide(mIsVisible);
    }

    public void setCanBeHidden(boolean mCanBeHidden) {
        this.mCanBeHidden = mCanBeHidden;
    }

    public void setConfig(VisibleAnimation animation) {
        if (animation == null) return;
        mAnimation = animation;
        // The animation needs the view and both listeners before show or hide runs, because its
        // callbacks use them without null checks.
        mAnimation.setView(this);
        mAnimation.setOnAnimationListener(mShowAnimationListener, mHideAnimationListener);
    }

    public void setOnAnimationFinished(DefaultEventListener<Boolean> listener) {
        mOnAnimationFinished = listener;
    }
}
