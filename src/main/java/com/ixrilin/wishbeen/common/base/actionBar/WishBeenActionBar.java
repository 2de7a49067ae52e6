/*
 * A VisibleLayout holding one action-bar view, whose measured height is recorded on each measure.
 * Views registered to move with the bar are placed just below it. On each animation update they
 * are moved to the animated offset plus the bar height, so they follow the bar as it slides. Every
 * touch reaching the bar is first passed to an optional listener, and an optional shadow drawable
 * can be added.
 */
package com.ixrilin.wishbeen.common.base.actionBar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.animation.DrawAnimation;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 위시빈 액션바 클래스
 * 
 *
 */

public class WishBeenActionBar extends VisibleLayout

{

    /**
     * Set by setView. onMeasure reads its height, so setView must run before the first measure or
     * onMeasure throws NullPointerException.
     */
    public View mViewActionBar;

    public boolean mIsOverlay = false;

    public DefaultEventListener<MotionEvent> mListener;

    /**
     * Refreshed by each onMeasure. It is 0 until the first measure.
     */
    public int mMeasuredActionBarHeight;

    public List<View> mListViewVisilityWith = new ArrayList<>();

    public DrawAnimation.Position mPosition;

    public WishBeenActionBar(Context context, DrawAnimation.Position position)
    {
        super(context);
        mPosition = position;
    }

    public void addViewVisilityWith(View view)
    {
        // Placed at once with the current height, which may still be 0, then placed again after
        // the next layout once the height is known.
        view.setY(mMeasuredActionBarHeight);
        mListViewVisilityWith.add(view);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override public void onGlobalLayout()
            {
                // The listener removes itself first, so it runs once per registration.
                Utils.removeOnGlobalLayoutListener(WishBeenActionBar.this,this);
                (mListViewVisilityWith.get(0)).setY(mMeasuredActionBarHeight);
                for(View v:mListViewVisilityWith){
                    v.setY(mMeasuredActionBarHeight);
                }
            }
        });
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super so the child's measured height is current.
        mMeasuredActionBarHeight = mViewActionBar.getMeasuredHeight();
    }

    public void setOverlay(boolean isOverlay)
    {
        mIsOverlay = isOverlay;
    }

    public boolean isOverlay()
    {
        return mIsOverlay;
    }

    public View setView(View actionBarView)
    {
        ViewParent viewParent = actionBarView.getParent();
        // addView throws IllegalStateException for a child that already has a parent, so it is
        // detached first.
        if (viewParent != null)
        {
            ((ViewGroup)viewParent).removeView(actionBarView);
        }
        mViewActionBar = actionBarView;
        addView(mViewActionBar);
        return mViewActionBar;
    }

    public View setView(int actionBarRootResId)
    {
        try
        {
            // Inflated against this bar so the root's layout params are kept, but it is not
            // attached; setView adds it.
            mViewActionBar =
                    LayoutInflater.from(getContext()).inflate(actionBarRootResId, WishBeenActionBar.this, false);
        }
        catch (ClassCastException ex)
        {
            throw new RuntimeException("ActionBar root layout must be a FrameLayout.");
        }

        return setView(mViewActionBar);
    }

    /**
     * 넓이는 자동으로 맞추고, 높이는 -2
     */
    public void setShadow()
    {
        // Added after the bar view, so it draws above it. The width is full and the height wraps
        // the shadow drawable.
        FrameLayout layoutShadow = new FrameLayout(getContext());
        layoutShadow.setBackgroundResource(R.drawable.actionbar_shadow);
        addView(layoutShadow);
        layoutShadow.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        layoutShadow.getLayoutParams().width = LayoutParams.MATCH_PARENT;
    }

    public void setOnDispatchTouchEvent(DefaultEventListener<MotionEvent> listener)
    {
        mListener = listener;
    }

    public int getActionBarHeight()
    {
        return mMeasuredActionBarHeight;
    }

    /**
     * The listener sees every event, even ones a child then consumes. It cannot stop dispatch,
     * because the result always comes from super.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(mListener != null)
        {
            mListener.onEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override public void onAnimationUpdated(Object value)
    {
        if(mListViewVisilityWith.size() > 0)
        {
            for (View v : mListViewVisilityWith)
            {
                // The value must be a Float, or the cast throws. Example: offset -20 with bar
                // height 56 puts each view at y=36.
                v.setY((float)value + mMeasuredActionBarHeight);
            }
        }
    }

    public DrawAnimation.Position getPosition(){
        return mPosition;
    }
}
