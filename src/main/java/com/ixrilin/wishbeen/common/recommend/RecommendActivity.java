/*
 * Shows a region's recommended content as swipeable pages, one for each curation tag of the
 * service carried in the launching intent's "param" extra. onCreate clones that param once per tag
 * and sets each copy's tag id. The copies go to a recyclable adapter that builds a
 * RecommendListView for each page. setActionBar then adds one tab per tag to the top action bar
 * and moves the pager to the page whose tag id matches the launching param. Tabs and pages stay in
 * step both ways: selecting a tab moves the pager, and selecting a page selects its tab and logs
 * an event with the tag's name.
 */
package com.ixrilin.wishbeen.common.recommend;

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

public class RecommendActivity extends BaseActivity {
    public ViewPager mPager;
    public WishBeenTabLayout mTabLayout;
    public WishBeenServiceHelper.Service service;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present and hold a RecommendParam, because its service supplies the
        // tag list that every later step reads.
        final RecommendParam param = (RecommendParam) getIntent().getSerializableExtra("param");
        service = param.getService();

        setContentView(R.layout.wrapper_view_pager);

        final RecyclableViewPageAdapter pageAdapter = new RecyclableViewPageAdapter(this, RecommendListView.class);

        mPager = findViewById(R.id.view_pager);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page's list registers the top action bar with a scroll-driven controller,
                // so the bar is shown again whenever a new page is selected. The logged name comes
                // from the tag at the same index as the page.
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                getBaseActivity().getTopActionBar().show();
                sendEvent(service.getRegionNameForEvent(), "curation", service.getNodeCurationTags().get(position).get("name").asText());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        
        List<RecommendParam> items = new ArrayList<RecommendParam>();
        for (int i = 0 ; i < service.getNodeCurationTags().size() ; i++) {
            JsonNode node = service.getNodeCurationTags().get(i);

            // Each page gets its own copy, so state such as the tag id, text and page number is
            // not shared between pages.
            RecommendParam curationParam = (RecommendParam) param.clone();
            curationParam.setCurationTagId(node.get("_id").asText());

            items.add(curationParam);
        }

        pageAdapter.setItems(items);
        mPager.setAdapter(pageAdapter);

        // This runs after the adapter is set so that setCurrentItem can reach the matching page,
        // and it creates mTabLayout before any later onPageSelected call uses it.
        setActionBar(param.getCurationTagId());
        
        // Setting the pager to the page that is already current does not fire onPageSelected. When
        // no matching tag moved the pager, the first page's event is logged here instead.
        if (mPager.getCurrentItem() == 0 && service.getNodeCurationTags().size() > 0) {
            sendEvent(service.getRegionNameForEvent(), "curation", service.getNodeCurationTags().get(0).get("name").asText());
        }
    }

    private void setActionBar(String curationTagId) {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(service.getRegionName() + " 추천콘텐츠");

        mTabLayout = new WishBeenTabLayout(this);
        actionBar.addLayout(mTabLayout);
        // scrollable tab mode
        mTabLayout.setTabMode(0);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mPager != null) {
                    mPager.setCurrentItem(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        for (int i = 0 ; i < service.getNodeCurationTags().size() ; i++) {
            JsonNode node = service.getNodeCurationTags().get(i);
            mTabLayout.addTab(node.get("name").asText());

            // If no tag matches, the pager stays on the first page.
            if (node.get("_id").asText().equals(curationTagId)) {
                mPager.setCurrentItem(i);
            }
        }
    }
}
