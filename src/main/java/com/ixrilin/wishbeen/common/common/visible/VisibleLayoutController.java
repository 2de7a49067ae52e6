/*
 * Shows or hides a set of registered VisibleLayouts as content scrolls, so bars slide away on
 * scroll down and come back on scroll up. Each setVisibility overload compares the new position
 * with one stored from earlier calls and ignores movement smaller than mSensitivity. It then calls
 * scrollDown or scrollUp, which walk the list and toggle each layout. The return value reports the
 * action taken with the ACTION_BAR constants. The list overload keeps the previous first item and
 * child top, and the ScrollView overload keeps the previous scroll offset.
 */
package com.ixrilin.wishbeen.common.common.visible;

import android.os.Build;
import android.view.View;
import android.widget.ScrollView;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/*
 * Handle Hiding and showing footer and action bar
 */
public class VisibleLayoutController {
    public static final int ACTION_BAR_NONE = 0;
    public static final int ACTION_BAR_SHOW = 1;
    public static final int ACTION_BAR_HIDE = 2;

    /**
     * Minimum scroll distance in pixels, converted from 20 by the utility using the application
     * context; it is static, so all controllers share it.
     */
    public static int mSensitivity = Utils.getPixelFormDp(BaseWishBeenApplication.context, 20);

    /**
     * Each entry is {Boolean isAlpha, VisibleLayout}. Entries with true hide on scroll down and
     * show on scroll up; entries with false do the reverse.
     */
    public List<Object[]> mListLayout = new ArrayList<>();

    public boolean mIsVisible;
    public boolean mIsEnabled = true;
    public int mPrevFirstVisibleItem = 0;
    public int mPrevChildTop = -1;
    public int mPrevY;

    public void addVisibleAlphaLayout(VisibleLayout layout) {
        addVisibleLayout(layout, true);
    }

    public void addVisibleLayout(VisibleLayout layout) {
        addVisibleLayout(layout, true);
    }

    public void addVisibleLayout(VisibleLayout layout, boolean isAlpha) {
        if (layout == null) return;
        // Reverse-acting layouts start hidden to match the initial scrolled-up state.
        if (!isAlpha) {
            layout.setVisibility(View.INVISIBLE);
            layout.setVisible(false);
        }
        mListLayout.add(new Object[]{isAlpha, layout});
    }

    public boolean isEnabled() {
        return this.mIsEnabled;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Hides the normal layouts and shows the reverse ones; mIsVisible then records that the normal
     * layouts are hidden.
     */
    public void scrollDown() {
        for (int i = 0; i < mListLayout.size(); i++) {
            Object[] item = mListLayout.get(i);
            if ((boolean) item[0]) {
                ((VisibleLayout) item[1]).hide();
            } else {
                ((VisibleLayout) item[1]).show();
            }
        }
        mIsVisible = false;
    }

    public void scrollUp() {
        for (int i = 0; i < mListLayout.size(); i++) {
            Object[] item = mListLayout.get(i);
            if ((boolean) item[0]) {
                ((VisibleLayout) item[1]).show();
            } else {
                ((VisibleLayout) item[1]).hide();
            }
        }
        mIsVisible = true;
    }

    public void setEnabled(boolean mIsEnabled) {
        this.mIsEnabled = mIsEnabled;
    }

    // FOR LIST VIEW
    public int setVisibility(View view, int firstVisibleItem) {
        // childTop stays -1 when the controller is disabled, so the stored values are reset and
        // the next enabled call compares against -1.
        int action = ACTION_BAR_NONE;
        int childTop = -1;
        if (mIsEnabled) {
            if (view == null){
                return ACTION_BAR_NONE;
            }
            childTop = view.getTop();
            // At the very top of the list the bars are shown; this return skips storing the
            // previous values.
            if (firstVisibleItem == 0 && childTop >= 0) {
                scrollUp();
                return ACTION_BAR_SHOW;
            }
            if (firstVisibleItem > mPrevFirstVisibleItem) {
                scrollDown();
                action = ACTION_BAR_HIDE;
            } else if (firstVisibleItem < mPrevFirstVisibleItem) {
                scrollUp();
                action = ACTION_BAR_SHOW;
            } else {
                // The first item is unchanged, so the first child's top offset is compared. Small
                // moves return before childTop is stored, so they add up: with mSensitivity at 40
                // px, tops of 100 then 85 give NONE, then 55 is compared with 100, a gap of 45,
                // and the bars hide.
                if (Math.abs(childTop - mPrevChildTop) < mSensitivity) {
                    return ACTION_BAR_NONE;
                }
                if (childTop < mPrevChildTop) {
                    // hide
                    scrollDown();
                    action = ACTION_BAR_HIDE;
                } else if (childTop > mPrevChildTop) {
                    // show
                    scrollUp();
                    action = ACTION_BAR_SHOW;
                }
            }
        }

        mPrevFirstVisibleItem = firstVisibleItem;
        mPrevChildTop = childTop;
        return action;
    }

    /*
    ScrollView detect up / down
    */
    public int setVisibility(ScrollView view, final int scrollY) {
        // Unlike the list overload, this one does not check mIsEnabled. Above Lollipop, scrolling
        // down inside a top padding that is drawn over (clipToPadding off) is ignored, so the bars
        // stay until content passes the padding. Older versions apply the check whatever the
        // clipping.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (!view.getClipToPadding() && view.getPaddingTop() > scrollY && mPrevY < scrollY) {
                return ACTION_BAR_NONE;
            }
        } else {
            if (view.getPaddingTop() > scrollY && mPrevY < scrollY) {
                return ACTION_BAR_NONE;
            }
        }

        int action = ACTION_BAR_NONE;
        final int deltaY = scrollY - mPrevY;

        // mPrevY moves only when an action is taken, so small steps add up: from mPrevY 0 with a
        // 40 px threshold, scrollY 30 returns NONE, then 50 hides and stores 50.
        if (Math.abs(deltaY) < mSensitivity) {
            return ACTION_BAR_NONE;
        }

        if (deltaY > 0) {
            scrollDown();
            action = ACTION_BAR_HIDE;
        } else {
            scrollUp();
            action = ACTION_BAR_SHOW;
        }
        mPrevY = scrollY;

        return action;
    }
}
