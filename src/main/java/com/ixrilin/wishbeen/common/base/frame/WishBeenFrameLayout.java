/*
 * Turns this view into a screen frame by inflating a fixed layout into itself: a drawer, a content
 * container and a loading overlay. Callers put one content view into the container, can add a
 * slide menu to the drawer, and can add action bars, each wrapped in its own FrameLayout on the
 * frame and placed by its side. Bars are also kept in lists, one per side. On each measure pass,
 * the first top bar, unless it overlays, sets the content's top padding so the content starts
 * below it.
 */
package com.ixrilin.wishbeen.common.base.frame;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.common.visible.animation.DrawAnimation;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

import java.util.ArrayList;
import java.util.List;

public class WishBeenFrameLayout extends SwipeCloseLayout {

    public ViewGroup mLayoutFrame;
    public ViewGroup mLayoutContent;
    public DrawerLayout mDrawerLayout;
    public View      mContentView;
    public View      mLoadingView;

    /**
     * One list per side, in the order the bars were added; onMeasure reads only index 0 of the top
     * list.
     */
    public List<WishBeenActionBar> mTopActionBar    = new ArrayList<WishBeenActionBar>();
    public List<WishBeenActionBar> mBottomActionBar = new ArrayList<WishBeenActionBar>();
    public List<WishBeenActionBar> mLeftActionBar   = new ArrayList<WishBeenActionBar>();
    public List<WishBeenActionBar> mRightActionBar  = new ArrayList<WishBeenActionBar>();

    @SuppressLint("InflateParams")
    public WishBeenFrameLayout(Context context) {
        super(context);

        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the whole inflated tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_wishbeen_frame, this,
                true);
        mLayoutFrame = (ViewGroup) view.findViewById(R.id.layout_wishbeen_frame);
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.layout_wishbeen_drawer);
        // The drawer stays locked closed until setLeftSlideMenu unlocks it, so an edge swipe
        // cannot open an empty drawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setFocusable(false);
        mDrawerLayout.setFocusableInTouchMode(false);
        mLoadingView = findViewById(R.id.view_loading);
        mLoadingView.setVisibility(View.GONE);

        mLayoutContent = (ViewGroup) mLayoutFrame.findViewById(R.id.layout_wishbeen_content);
        // Drops any children the layout file placed in the container, so the content starts empty;
        // each setContentView call then adds a child, it does not replace one.
        mLayoutContent.removeAllViewsInLayout();
    }

    public void showLoadingView() {
        showLoadingView(false);
    }

    /**
     * The listener's return value decides whether the overlay consumes the touch. The default
     * overload passes false, so the listener returns true and taps never reach the views beneath;
     * true lets them through.
     */
    public void showLoadingView(final boolean allowTouchEvent) {
        mLoadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return !allowTouchEvent;
            }
        });
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    public boolean isLoadingViewShowing() {
        return (mLoadingView.getVisibility() == View.VISIBLE);
    }

    public void setContentView(View contentView) {
        this.mContentView = contentView;
        this.mLayoutContent.addView(mContentView);
    }

    public void setContentView(int layoutId) {
        // Inflates against the container so the layout's params are resolved, but does not attach,
        // so mContentView holds the inflated root and not the container.
        this.mContentView = LayoutInflater.from(getContext()).inflate(layoutId, mLayoutContent, false);
        this.mLayoutContent.addView(mContentView);
    }

    /**
     * The menu becomes another child of the drawer, and unlocking lets it be swiped open; the
     * drawer is returned so the caller can open, close or listen to it.
     */
    public DrawerLayout setLeftSlideMenu(int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, mDrawerLayout, false);
        mDrawerLayout.addView(view);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        return mDrawerLayout;
    }

    public void addActionBar(final WishBeenActionBar actionBar) {
        addActionBar(-1, actionBar);
    }

    public void addActionBar(final int position, final WishBeenActionBar actionBar) {
        // Each bar gets a new wrapper added on top of earlier frame children. Its params come from
        // mLayoutFrame and are edited in place, which only works if they are FrameLayout params.
        FrameLayout layoutActionBar = new FrameLayout(getContext());
        mLayoutFrame.addView(layoutActionBar);
        FrameLayout.LayoutParams actionBarLayoutParams = (FrameLayout.LayoutParams) layoutActionBar.getLayoutParams();
        // Top and bottom bars span the width and wrap their height; left and right bars span the
        // height and wrap their width.
        switch (actionBar.getPosition()) {
            case TOP:
                if (position == -1) mTopActionBar.size();
                mTopActionBar.add(actionBar);
                actionBarLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                actionBarLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                actionBarLayoutParams.gravity = Gravity.TOP;
                break;
            case BOTTOM:
                if (position == -1) mBottomActionBar.size();
                mBottomActionBar.add(actionBar);
                actionBarLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                actionBarLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                actionBarLayoutParams.gravity = Gravity.BOTTOM;
                break;
            case LEFT:
                if (position == -1) mLeftActionBar.size();
                mLeftActionBar.add(actionBar);
                actionBarLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                actionBarLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                actionBarLayoutParams.gravity = Gravity.LEFT;
                break;
            case RIGHT:
                if (position == -1) mRightActionBar.size();
                mRightActionBar.add(actionBar);
                actionBarLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                actionBarLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                actionBarLayoutParams.gravity = Gravity.RIGHT;
            default:
                break;
        }
        layoutActionBar.addView(actionBar);
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect the next measure pass.
     */
    public List<WishBeenActionBar> getActionBar(final DrawAnimation.Position position) {
        switch (position) {
            case BOTTOM:
                return mBottomActionBar;
            case LEFT:
                return mLeftActionBar;
            case RIGHT:
                return mRightActionBar;
            case TOP:
                return mTopActionBar;
            default:
                return null;
        }
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 56px non-overlay top bar gives 56px of padding; if the content fits system
        // windows and top_margin is 24px, it gives 32px. An overlay bar or no top bar gives 0,
        // which also clears padding from an earlier pass.
        int actionbarHeight = 0;
        if (mTopActionBar.size() > 0 && !mTopActionBar.get(0).isOverlay()) {
            actionbarHeight = mTopActionBar.get(0).getActionBarHeight();
            // Requires setContentView before the first measure whenever a non-overlay top bar
            // exists, since mContentView is read here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mContentView.getFitsSystemWindows()) {
                actionbarHeight -= getResources().getDimensionPixelSize(R.dimen.top_margin);
            }
        }
        mLayoutContent.setPadding(0, actionbarHeight, 0, 0);
    }
}
