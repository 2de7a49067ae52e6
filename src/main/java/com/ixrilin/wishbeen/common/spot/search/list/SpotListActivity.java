/*
 * Shows spot search results for one top-level category as swipeable pages, one per second-level
 * category plus a leading "All" page. onCreate reads the SpotParam extra, copies the category's
 * category2 array and prepends the "All" entry. It then builds both the action bar tabs and one
 * cloned SpotParam per entry from that same array, so tab index and page index match. The tab and
 * page listeners keep the two in step, and sendEvent reports the shown tab when a region service
 * is set.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import android.os.Bundle;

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
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabView;

import java.util.ArrayList;
import java.util.List;

public class SpotListActivity extends BaseActivity {
    public ViewPager mPager;
    public WishBeenTabLayout mTabLayout;

    /**
     * Search criteria from the launching intent; each page gets its own clone of it.
     */
    public SpotParam param;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "param" extra must be a SpotParam; its category1 selects which category2 list is
        // shown.
        param = (SpotParam) getIntent().getSerializableExtra("param");

        JsonNode node = Initializer.getInstance().spotCategories.getNodeCategory1(param.getCategory1());
        ArrayNode arrayNode = (ArrayNode) node.get("category2");
        // Re-parsing from the JSON text means the "All" insert below is applied to the parsed
        // array, not to arrayNode itself.
        ArrayNode category2 = (ArrayNode) JsonUtils.stringToJsonNode(arrayNode.toString());

        ObjectMapper mapper = new ObjectMapper();
        ObjectNode allNode = mapper.createObjectNode();
        // The empty _id gives the "All" page an empty category2 in its SpotParam.
        allNode.put("_id", "");
        allNode.put("name", getString(R.string.all));
        // Index 0 makes "All" both the first tab and the first page.
        category2.insert(0, allNode);

        setContentView(R.layout.wrapper_view_pager);

        // Must run before sendEvent(0) and before any page-change callback, since both read
        // mTabLayout, which is created there.
        setActionBar(category2);

        // Set switch adapter.
        final List<SpotParam> subCategories = new ArrayList<>();
        for (int i = 0; i < category2.size(); i++) {
            JsonNode categoryNode = category2.get(i);
            // Clones differ only in category2; for example, entries [All, A, B] yield three params
            // with category2 "", A's id and B's id.
            SpotParam spotParam = param.clone();
            spotParam.setCategory2(categoryNode.get("_id").asText());
            subCategories.add(spotParam);
        }

        // Set a adapter.
        final RecyclableViewPageAdapter pageAdapter = new RecyclableViewPageAdapter(this, SpotListView.class);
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
                // Moves the tab indicator to the swiped page, then passes the new position to the
                // adapter and shows the action bar again.
                mTabLayout.selectTab(position);
                pageAdapter.select(position);
                getBaseActivity().getTopActionBar().show();
                sendEvent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // ViewPager does not call onPageSelected for the initial page, so the event for page 0 is
        // sent here.
        sendEvent(0);
    }

    private void setActionBar(JsonNode category2) {
        String category1 = param.getCategory1();
        WishBeenDefaultActionBar bar = setDefaultTopActionBar(true);
        bar.showLeftBackBtn();

        String category1Name = Initializer.getInstance().spotCategories.getCategory1Name(category1);

        // Title priority: location search, then region service, then explicit title, else the
        // popular-spots label.
        if (param.getLatLng() != null) {
            bar.showTitle(getString(R.string.near_by) + " " + category1Name);

        } else if (param.getService() != null) {
            bar.showTitle(param.getService().getRegionName() + " " + category1Name);

        } else if (param.getTitle() != null) {
            bar.showTitle(param.getTitle());

        } else {
            bar.showTitle(getString(R.string.popular_spots));
        }


        // Set tab.
        mTabLayout = new WishBeenTabLayout(this);
        bar.addLayout(mTabLayout);

        WishBeenTabLayout tabLayout = mTabLayout;
        tabLayout.setTabMode(0);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mPager != null) {
                    // Jumps to the tapped tab's page without animation; if the page changes,
                    // onPageSelected then runs for it.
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
            // The tag holds the category _id, while the text is the label that sendEvent later
            // reads.
            tabView.setTag(id);
            tabLayout.addTab(tabView);
        }
    }

    private void sendEvent(int index) {
        // This if has no braces, so the chain below runs only when a service is set. Category1
        // "0", "1" and "2" send "visit", "eat" and "sleep", and any other value sends nothing.
        // Example: category1 "1" on tab 2 sends the region event name, "eat" and tab 2's label.
        if (param.getService() != null)
        if ("0".equals(param.getCategory1())) {
            sendEvent(param.getService().getRegionNameForEvent(), "visit", mTabLayout.getTab(index).getText());

        } else if ("1".equals(param.getCategory1())) {
            sendEvent(param.getService().getRegionNameForEvent(), "eat", mTabLayout.getTab(index).getText());

        } else if ("2".equals(param.getCategory1())) {
            sendEvent(param.getService().getRegionNameForEvent(), "sleep", mTabLayout.getTab(index).getText());
        }
    }
}
