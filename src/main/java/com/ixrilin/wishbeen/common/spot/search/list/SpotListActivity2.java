/*
 * Shows spot search results across all top-level categories as swipeable pages, with a leading
 * "All" page. onCreate prepends the "All" entry to the category array. It builds the action bar
 * tabs and one cloned SpotParam per entry from that array, so tab and page indices line up. The
 * page view class depends on whether the param carries scrap-board JSON. The action bar's right
 * button opens a map with the same param, and onActivityResult passes a chosen region service to
 * the current page's search.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.adapter.RecyclableViewPageAdapter;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SpotListActivity2 extends BaseActivity {
    public ViewPager mPager;
    public WishBeenTabLayout mTabLayout;

    public SpotParam param;
    /**
     * Kept as a field so onActivityResult can reach the page view currently shown.
     */
    public RecyclableViewPageAdapter pageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = (SpotParam) getIntent().getSerializableExtra("param");
        // Top-level categories become the tabs here, so each page varies category1 rather than
        // category2.
        ArrayNode category2 = Initializer.getInstance().spotCategories.getNodeCategories1();

        ObjectMapper mapper = new ObjectMapper();
        ObjectNode allNode = mapper.createObjectNode();
        allNode.put("_id", "");
        allNode.put("name", getString(R.string.all));
        // The "All" entry with empty _id is inserted into the array returned by
        // getNodeCategories1, at index 0 so it is tab 0 and page 0.
        category2.insert(0, allNode);

        setContentView(R.layout.wrapper_view_pager);

        // Must run before the pager listener can fire, since it creates mTabLayout.
        setActionBar(category2);

        // Set switch adapter.
        final List<SpotParam> subCategories = new ArrayList<>();
        for (int i = 0; i < category2.size(); i++) {
            JsonNode categoryNode = category2.get(i);
            // Each clone keeps the launch criteria and sets only category1, so the "All" page gets
            // an empty category1.
            SpotParam spotParam = param.clone();
            spotParam.setCategory1(categoryNode.get("_id").asText());
            subCategories.add(spotParam);
        }

        // Set a adapter.

        if (!StringUtils.isEmpty((CharSequence) this.param.getJsonScrapBoard())) {
            // The page view class depends on the StringUtils.isEmpty check of the scrap-board JSON.
            pageAdapter = new RecyclableViewPageAdapter(this, SpotListView.SubView.class);

        } else {
            // When the scrap-board JSON is null or empty, pages use SpotListView.
            pageAdapter = new RecyclableViewPageAdapter(this, SpotListView.class);
        }
        pageAdapter.setItems(subCategories);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPager.setAdapter(pageAdapter);

        int pageMargin = getResources().getDimensionPixelSize(R.dimen.pager_margin);
        mPager.setPageMargin(pageMargin);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step with swipes and shows the action bar; no event is sent on
                // page change in this screen.
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                getBaseActivity().getTopActionBar().show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void setActionBar(JsonNode category2) {
        WishBeenDefaultActionBar bar = setDefaultTopActionBar(true);
        bar.showLeftBackBtn();

        // Title priority: a non-empty explicit title first, then location search, then region
        // service, else popular spots; StringUtils.isEmpty counts both null and "" as empty.
        if (!StringUtils.isEmpty((CharSequence) param.getTitle())) {
            bar.showTitle(param.getTitle());

        } else if (param.getLatLng() != null) {
            bar.showTitle(getString(R.string.near_by) + " " + getString(R.string.spots));

        } else if (param.getService() != null) {
            bar.showTitle(param.getService().getRegionName() + " " + getString(R.string.spots));

        } else {
            bar.showTitle(getString(R.string.popular_spots));
        }

        bar.showRightBtn(R.drawable.ico_top_spotmap_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpotListActivity2.this, SpotMapActivity.class);
                // The map gets the activity-wide param, not the selected tab's clone, so its
                // category1 is the one from the launching intent.
                intent.putExtra("param", param);
                startActivity(intent);
            }
        });

        // Set tab.
        mTabLayout = new WishBeenTabLayout(this);
        bar.addLayout(mTabLayout);

        WishBeenTabLayout tabLayout = mTabLayout;
        tabLayout.setTabMode(0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mPager != null) {
                    // Jumps to the tapped tab's page without animation.
                    mPager.setCurrentItem(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        for (int i = 0; i < category2.size(); i++) {
            JsonNode categoryNode = category2.get(i);
            String name = categoryNode.get("name").asText();
            String id = categoryNode.get("_id").asText();

            WishBeenTabView tabView = new WishBeenTabView(this);
            tabView.setText(name);
            // The tag holds the category _id and the text holds its display name.
            tabView.setTag(id);
            tabLayout.addTab(tabView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 15 with RESULT_OK is handled; any other result is ignored.
        if (requestCode == 15 && resultCode == RESULT_OK) {
            // Acts on whichever page is shown now, and only when it is a SpotListView and the
            // result carries a "service" extra; the region search runs on that page alone.
            ViewPage viewPage = pageAdapter.getView(mPager.getCurrentItem());
            if (viewPage instanceof SpotListView) {
                WishBeenServiceHelper.Service serviceData = (WishBeenServiceHelper.Service) data.getSerializableExtra("service");
                if (serviceData != null) {
                    ((SpotListView) viewPage).searchByRegion(serviceData);
                }
            }

        }
    }
}
