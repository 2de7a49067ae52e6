/*
 * Wraps an ExtTabLayout, inflated from a layout resource, in a FrameLayout and fills it with
 * WishBeenTabView tabs. Each tab view is stored both as the tab's custom view and as its tag. On
 * selection, only the chosen tab view is marked activated at once, but the outside listener hears
 * of it only after a 300 ms delay, so quick selections while dragging collapse into the last one.
 * Unselect and reselect events reach the listener without delay. Each layout pass keeps the
 * selected tab scrolled into view, and horizontal scroll offsets can be reported through a
 * DefaultEventListener.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.tab;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import c.a.a.a.ViewInjector;
import com.google.android.material.tabs.TabLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;

public class WishBeenTabLayout extends FrameLayout {


    /**
     * Delay in milliseconds between a tab selection and its delivery to mOnTabSelectedListener.
     */
    public static final int TAB_SELECTED_DELY = 300;


    public WishBeenTabLayout(Context context) {
        super(context);
        init();
        // Only this constructor sets these params; the XML constructor keeps the params given by
        // the inflater.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ExtTabLayout mTabLayout;
    public TabLayout.OnTabSelectedListener mOnTabSelectedListener;
    public Handler mHandler;

    private void init() {
        // Inflates the layout into this frame and finds the tabs view; the cast requires that view
        // to be an ExtTabLayout.
        mTabLayout = (ExtTabLayout) ViewInjector.inflateAndFind(this, R.layout.layout_wishbeen_tab, this, R.id.tabs);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The view is activated at once, even when the outside callback is delayed or
                // there is no listener.
                activeTabView(tab.getPosition());

                if (mOnTabSelectedListener == null) {
                    return;
                }

                // 상태설정후 실제 선택까지 딜레이를 주어 드래그 중간의 선택된 값들을 버림.
                if (mHandler != null) {
                    // A new Message has what 0, so this drops the previous selection if it has not
                    // been delivered yet.
                    mHandler.removeMessages(0);
                }
                // A Handler built with no arguments binds to the calling thread's Looper, here the
                // thread that dispatched the selection.
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        mOnTabSelectedListener.onTabSelected((TabLayout.Tab) msg.obj);
                    }
                };

                // Example: if tab 1 and then tab 3 are selected within 300 ms, tab 1's message is
                // removed, so the listener sees only tab 3.
                Message msg = new Message();
                msg.obj = tab;
                mHandler.sendMessageDelayed(msg, TAB_SELECTED_DELY);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselect is not delayed, so during a fast drag the listener can get unselect
                // calls for tabs whose select was dropped.
                if (mOnTabSelectedListener != null) {
                    mOnTabSelectedListener.onTabUnselected(tab);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                activeTabView(tab.getPosition());
                if (mOnTabSelectedListener != null) {
                    mOnTabSelectedListener.onTabReselected(tab);
                }
            }
        });

    }

    /**
     * Every tab's tag must be a View, which addTab sets. A tab without a tag, or a position
     * outside the tab range, ends in a NullPointerException.
     */
    private void activeTabView(int position) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            View view = (View) tab.getTag();
            view.setActivated(false);
        }

        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        View view = (View) tab.getTag();
        view.setActivated(true);
    }


    public WishBeenTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void addTab(String titleText) {
        WishBeenTabView tabView = new WishBeenTabView(getContext());
        tabView.setText(titleText);
        addTab(tabView);
    }

    public void addTab(WishBeenTabView wishBeenTabView) {
        TabLayout.Tab newTab = mTabLayout.newTab();
        newTab.setCustomView(wishBeenTabView);
        newTab.setTag(wishBeenTabView);
        mTabLayout.addTab(newTab, false);

        // Depends on TabLayout's inner views: child 0 is taken as the strip of tab views, and its
        // last child as the new tab's container, whose default padding is cleared.
        LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
        LinearLayout tabContainer = (LinearLayout) tabStrip.getChildAt(mTabLayout.getTabCount() - 1);
        tabContainer.setPadding(0, 0, 0, 0);

        // 첫번째 Tab 추가일경우
        if (mTabLayout.getTabCount() == 1) {
            // Tabs are added unselected. The first one is selected here so it is activated and its
            // selection is reported; later tabs keep the current selection.
            selectTab(0);
        }
    }

    public int getSelectedTabPosition() {
        return mTabLayout.getSelectedTabPosition();
    }

    public int getTabCount() {
        return mTabLayout.getTabCount();
    }

    /**
     * Returns the tab's tag cast to WishBeenTabView. For an invalid position getTabAt returns null
     * and this throws.
     */
    public WishBeenTabView getTab(int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        View view = (View) tab.getTag();

        WishBeenTabView wishBeenTabView = (WishBeenTabView) view;
        return wishBeenTabView;
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // This runs on every layout pass, so the selected tab is scrolled into view each time
        // without being selected again. A position of -1 means no tab is selected.
        super.onLayout(changed, l, t, r, b);
        if (mTabLayout != null) {
            int selectedTabPosition = mTabLayout.getSelectedTabPosition();
            if (selectedTabPosition != -1) {
                mTabLayout.setScrollPosition(selectedTabPosition, 0f, true);
            }
        }
    }

    /**
     * Activates the view first so the marking is immediate. tab.select() is skipped when the tab
     * is already selected, so no reselect event fires and no delayed callback is sent.
     */
    public void selectTab(int position) {

        //현재 액티베이트 조절
        activeTabView(position);


        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (getSelectedTabPosition() != position) {
            tab.select();
        }

    }

    public void removeAllTabs() {
        mTabLayout.removeAllTabs();
    }


    /**
     * Only the horizontal offset l is passed on. Each call replaces the listener set before.
     */
    public void setOnScrollChangeListener(final DefaultEventListener xScrollListener) {
        mTabLayout.setOnScrollChanged(new ExtTabLayout.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                xScrollListener.onEvent(l);
            }
        });
    }

    public void setOnTabSelectedListener(TabLayout.OnTabSelectedListener onTabSelectedListener) {
        mOnTabSelectedListener = onTabSelectedListener;
    }

    /**
     * Scrolls the tab strip horizontally only; the vertical offset is always 0.
     */
    public void scrollTo(int x) {
        mTabLayout.scrollTo(x, 0);
    }

    public void setTabGravity(int gravity) {
        mTabLayout.setTabGravity(gravity);
    }

    public void setTabMode(int tabMode) {
        // Fixed mode stretches the tab layout to full width with 4 dp side margins and removes its
        // padding, which requires its params to be margin params. Other modes leave the params as
        // they are, so switching back does not undo these changes.
        if (TabLayout.MODE_FIXED == tabMode) {
            LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) mTabLayout.getLayoutParams();
            int v = Utils.getPixelFormDp(getContext(), 4.0f);

            lp.width = LayoutParams.MATCH_PARENT;
            lp.leftMargin = v;
            lp.rightMargin = v;

            mTabLayout.setPadding(0, 0, 0, 0);
        }

        mTabLayout.setTabMode(tabMode);

    }

}
