/*
 * Shows the community posts as swipeable pages, one per post type in PostTypeHelper's sort array,
 * with matching tabs in the action bar. onCreate reads the PostParam from the intent and runs
 * setActionBar, which creates the empty tab strip. It then adds one tab per post type and builds
 * one cloned param per post type for the pager's PostListView pages. Unlike the settings-based
 * list, the pager always opens on the first page and no analytics event is sent.
 */
package com.ixrilin.wishbeen.common.post.list;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.adapter.RecyclableViewPageAdapter;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;

import java.util.ArrayList;
import java.util.List;

public class PostListActivity2 extends BaseActivity {

    public PostParam param;

    public ViewPager mPager;

    public WishBeenTabLayout mTabLayout;
    public WishBeenServiceHelper.Service service;

    private void setActionBar() {
        WishBeenDefaultActionBar actionbar = setDefaultTopActionBar(true);
        actionbar.showLeftBackBtn();
        // StringUtils.isEmpty is true for both null and "", so a missing or empty title falls back
        // to the region name.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) param.getTitle())) {
            actionbar.showTitle(param.getTitle());
        } else {
            actionbar.showTitle(service.getRegionName() + " 커뮤니티");
        }
        mTabLayout = new WishBeenTabLayout(this);
        actionbar.addLayout(mTabLayout);
        // scrollable tabs
        mTabLayout.setTabMode(0);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager is only assigned later in onCreate, so a tab selection before then is
                // ignored.
                if (mPager != null) {
                    mPager.setCurrentItem(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PostListActivity2 activity = this;
        param = (PostParam) getIntent().getSerializableExtra("param");
        service = param.getService();

        setContentView(R.layout.wrapper_view_pager);
        setActionBar();

        // The tab labels and the page params below both come from sortArr[i], which keeps tab i
        // and page i on the same post type.
        PostTypeHelper.PostType[] sortArr = PostTypeHelper.postTypeHelper.getSortArr();
        for (int i = 0; i < sortArr.length; i++) {
            // The label is the string resource that the post type points to.
            String name = getResources().getString(sortArr[i].getStringId());
            mTabLayout.addTab(name);
        }

        List<PostParam> allParamList = new ArrayList<>();
        for (int i = 0; i < sortArr.length; i++) {
            // The clones differ only in their post type value, so every page runs the same query
            // for a different type.
            PostParam param = this.param.clone();
            param.setPostType(sortArr[i].getValue());
            allParamList.add(param);
        }

        RecyclableViewPageAdapter pageAdapter = new RecyclableViewPageAdapter(activity, PostListView.class);

        pageAdapter.setItems(allParamList);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setAdapter(pageAdapter);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip, the adapter's selected page and the action bar in step when
                // the user swipes.
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                // List scrolling can hide the top action bar, so selecting a page shows it again.
                getBaseActivity().getTopActionBar().show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }
}
