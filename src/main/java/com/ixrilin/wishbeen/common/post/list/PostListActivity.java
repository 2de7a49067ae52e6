/*
 * Shows community posts as swipeable pages, one per entry in the service's community settings,
 * with a matching tab strip in the action bar. onCreate reads the PostParam passed in the
 * launching intent and builds one cloned param per setting. It then calls setActionBar, which
 * creates the tabs, and builds the ViewPager whose adapter renders each param as a PostListView.
 * Tabs and pages come from the same settings list in the same order, so tab i always belongs to
 * page i. Tab taps move the pager, and page changes select the tab, re-show the action bar and
 * send an analytics event.
 */
package com.ixrilin.wishbeen.common.post.list;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.adapter.RecyclableViewPageAdapter;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;

import java.util.ArrayList;
import java.util.List;

public class PostListActivity extends BaseActivity {

    public PostParam param;

    public ViewPager mPager;

    public WishBeenTabLayout mTabLayout;
    public WishBeenServiceHelper.Service service;

    private void setActionBar() {
        WishBeenDefaultActionBar actionbar = setDefaultTopActionBar(true);
        actionbar.showLeftBackBtn();
        actionbar.showTitle(service.getRegionName() + " 커뮤니티");
        mTabLayout = new WishBeenTabLayout(this);
        actionbar.addLayout(mTabLayout);
        // scrollable tabs
        mTabLayout.setTabMode(0);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // mPager is still null while setActionBar runs inside onCreate, so a tab selection
                // fired before the pager exists is ignored instead of throwing.
                if (mPager != null) {
                    // false jumps straight to the page with no smooth-scroll animation.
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


        // Tab labels come from each setting's "name" field, in the same order onCreate uses to
        // build the pages; a setting without "name" makes get return null and this line throws.
        for (int i = 0; i < service.getNodeCommunitySettings().size(); i++) {
            JsonNode item = service.getNodeCommunitySettings().get(i);
            String name = item.get("name").asText();
            mTabLayout.addTab(name);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PostListActivity activity = this;

        int selectedIndex = 0;
        List<PostParam> allParamList = new ArrayList<>();

        // The launching intent must carry a PostParam under "param"; without it the next line
        // throws.
        param = (PostParam) getIntent().getSerializableExtra("param");
        service = param.getService();
        for (int i = 0; i < service.getNodeCommunitySettings().size(); i++) {
            // Each page gets its own clone, so setting a page's ParamSetting leaves this.param's
            // setting intact for the name comparison below.
            PostParam param = this.param.clone();

            PostParam.ParamSetting paramSetting = new PostParam.ParamSetting(service.getNodeCommunitySettings().get(i));
            param.setParamSetting(paramSetting);
            allParamList.add(param);

            // Picks the page whose setting name matches the launch param's setting. For settings
            // A, B, C and a launch setting named B, selectedIndex becomes 1. With no setting or no
            // match it stays 0, and if two names match, the later index wins.
            if (this.param.getParamSetting() != null) {
                if (this.param.getParamSetting().name.equals(paramSetting.name)) {
                    selectedIndex = i;
                }
            }
        }

        setContentView(R.layout.wrapper_view_pager);
        // setActionBar must run here, after service is set and before the pager listener below,
        // because it assigns mTabLayout, which that listener and the event code use.
        setActionBar();
        RecyclableViewPageAdapter pageAdapter = new RecyclableViewPageAdapter(activity, PostListView.class);


        pageAdapter.setItems(allParamList);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setAdapter(pageAdapter);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                // The list scroll listener in PostListView can hide the top action bar, so each
                // page change brings it back.
                getBaseActivity().getTopActionBar().show();

                sendEvent(
                        service.getRegionNameForEvent(), "community",
                        mTabLayout.getTab(position).getText()
                );
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Moving to page 0 on a fresh pager does not count as a change, so onPageSelected does not
        // fire; any other index fires it, and that sends the event.
        mPager.setCurrentItem(selectedIndex);

        // Covers the case above: when the first page is shown, the analytics event for tab 0 is
        // sent here, so every opening sends exactly one event.
        if (selectedIndex == 0) {
            sendEvent(
                    service.getRegionNameForEvent(), "community",
                    mTabLayout.getTab(0).getText()
            );
        }
    }
}
