/*
 * Shows a city's community posts in a horizontal strip, topped by a row of toggle buttons with one
 * per community setting of the current service. setData stores the city param, service and initial
 * posts, builds the toggles with the first one selected, then shows the posts. Tapping a toggle
 * makes its setting current, updates every toggle's checked state and calls fetch. fetch requests
 * posts for that setting and the param's text, then replaces nodeItems with the response's notes
 * and rebinds. The adapter uses the same two-per-column layout as the plan strip, and a tapped
 * post opens PostDetailActivity.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.ViewInjector;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListItemView;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.WishbeenToggleButton;

public class CityPostView extends BaseView {

    /**
     * Kept from setData so that fetch can reuse its search text.
     */
    public CityParam param;
    public CityView.OnMoreClickListener onMoreClickListener;

    public JsonNode nodeItems;
    /**
     * The selected community setting. setCommunitySettings sets it to the first entry and toggle
     * clicks change it; fetch, the "more" click and event logging all read it.
     */
    public JsonNode nodeCurrCommunitySettings;
    public WishBeenServiceHelper.Service service;

    public RecyclerView listView;
    public TextView txtCityName;

    public CityPostView(Context context) {
        super(context);
        init();
    }

    public CityPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // Each row holds two posts stacked vertically.
    public RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        // Placeholder column count shown before setData; these columns are never bound.
        private final int INIT_VIEW_COUNT = 3;

        @Override
        public int getItemCount() {
            if (nodeItems == null) return INIT_VIEW_COUNT;
            // Two posts per column, rounded up: 3 posts give 2 columns.
            return (int) Math.ceil((double) nodeItems.size() / 2.0);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (nodeItems == null) return;
            final JsonNode nodePost1 = nodeItems.get(position * 2);
            // Past the end of an odd-sized array, ArrayNode.get(int) returns null, and setData
            // hides that slot.
            final JsonNode nodePost2 = nodeItems.get((position * 2) + 1);

            final ViewGroup layoutPost = (ViewGroup) viewHolder.itemView;
            PostListItemView itemView1 = (PostListItemView) layoutPost.getChildAt(0);
            PostListItemView itemView2 = (PostListItemView) layoutPost.getChildAt(1);

            setData(nodePost1, itemView1);
            setData(nodePost2, itemView2);
        }

        private void setData(JsonNode nodePost, PostListItemView itemView) {
            if (nodePost == null) {
                itemView.setVisibility(View.INVISIBLE);
                return;
            }
            // Restores visibility because a recycled column may have had this slot hidden for an
            // earlier odd tail.
            itemView.setVisibility(View.VISIBLE);
            itemView.setData(nodePost, PostListItemView.Type.SUMMARY);
            itemView.setOnItemClickListener(new DefaultEventListener<PostListItemView>() {
                @Override
                public void onEvent(PostListItemView listItemView) {
                    final Intent i = new Intent(listItemView.getContext(), PostDetailActivity.class);
                    i.putExtra("postId", listItemView.getPostId());
                    listItemView.getContext().startActivity(i);
                    // Navigation has already started; any failure while logging, such as a missing
                    // current community or name field, is swallowed so the tap still opens the
                    // post.
                    try {
                        sendEvent(service.getRegionNameForEvent(),
                                nodeCurrCommunitySettings.get("name").asText(),
                                listItemView.getPostId());
                    } catch (Exception ignore) {
                    }
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // 300dp-wide columns with a 6dp left margin, the same sizing as the plan strip.
            int itemWidth = Utils.getPixelFormDp(CityPostView.this.getContext(), 300);
            int itemMargin = Utils.getPixelFormDp(CityPostView.this.getContext(), 6);

            LinearLayout layout = new LinearLayout(CityPostView.this.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            marginLayoutParams.leftMargin = itemMargin;
            layout.setLayoutParams(marginLayoutParams);

            PostListItemView itemView;

            itemView = new PostListItemView(viewGroup.getContext());
            layout.addView(itemView);

            itemView = new PostListItemView(viewGroup.getContext());
            layout.addView(itemView);

            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(layout) {
            };
            return viewHolder;
        }

    };

    private void init() {
        txtCityName = (TextView) ViewInjector.inflateAndFind(this, R.layout.item_city_post, this, R.id.txt_cityName);
        findViewById(R.id.layout_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the currently selected community setting to the listener, which must have
                // been set beforehand.
                onMoreClickListener.community(nodeCurrCommunitySettings);
            }
        });

        listView = findViewById(R.id.listView1);
        listView.setFocusable(false);
        listView.setLayoutManager(new ExtLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(adapter);
    }

    /**
     * Reuses existing toggle children. All of them are hidden first, then child i is reused, or
     * created when absent, for each setting i. With 5 old buttons and 3 settings, the first 3 are
     * refilled and the last 2 stay GONE.
     */
    private void setCommunitySettings() {
        final ViewGroup layoutCommunitySettings = (ViewGroup) findViewById(R.id.layout_communitySettings);

        for (int i = 0; i < layoutCommunitySettings.getChildCount(); i++) layoutCommunitySettings.getChildAt(i).setVisibility(View.GONE);

        final int margin = Utils.getPixelFormDp(getContext(), 3);
        for (int i = 0; i < service.getNodeCommunitySettings().size(); i++) {
            final JsonNode nodeCommunity = service.getNodeCommunitySettings().get(i);
            WishbeenToggleButton toggleButton = (WishbeenToggleButton) layoutCommunitySettings.getChildAt(i);
            if (toggleButton == null) {
                toggleButton = new WishbeenToggleButton(getContext(), R.layout.view_tab_toggle);
                layoutCommunitySettings.addView(toggleButton);
            }
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setText(nodeCommunity.get("name").asText());
            toggleButton.setTag(nodeCommunity);

            // The first setting becomes current and checked, with no left margin; every later
            // button is unchecked with a 3dp left margin.
            if (i == 0) {
                nodeCurrCommunitySettings = nodeCommunity;
                toggleButton.setChecked(true);
                ((ViewGroup.MarginLayoutParams) toggleButton.getLayoutParams()).leftMargin = 0;
            } else {
                toggleButton.setChecked(false);
                ((ViewGroup.MarginLayoutParams) toggleButton.getLayoutParams()).leftMargin = margin;
            }
            toggleButton.setTag(nodeCommunity);

            toggleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked button's tag is the setting node set above, so it becomes the
                    // current setting directly.
                    nodeCurrCommunitySettings = (JsonNode) v.getTag();

                    final ViewGroup layoutCommunitySettings = (ViewGroup) findViewById(R.id.layout_communitySettings);
                    for (int i = 0; i < layoutCommunitySettings.getChildCount(); i++) {
                        WishbeenToggleButton tbtnCommunity = (WishbeenToggleButton) layoutCommunitySettings.getChildAt(i);
                        try {
                            // Buttons are matched by comparing serialized JSON, so a button is
                            // checked when its tag's text equals the current setting's text. The
                            // catch skips any child whose tag is missing.
                            if (tbtnCommunity.getTag().toString().equals(nodeCurrCommunitySettings.toString())) {
                                tbtnCommunity.setChecked(true);
                            } else {
                                tbtnCommunity.setChecked(false);
                            }
                        } catch (Exception ignore) {

                        }
                    }
                    // Reloads the posts for the newly selected community.
                    fetch();
                }
            });
        }
    }

    /**
     * nodeItems must be non-null here; an empty array shows the no-data layout instead of the
     * list.
     */
    private void setPosts() {
        adapter.notifyDataSetChanged();

        if (nodeItems.size() == 0) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_no_data).setVisibility(View.GONE);
        }
    }

    /**
     * Needs setData to have run first, because it reads this.param and service. The loading view
     * shown here is hidden only inside onSuccess.
     */
    public void fetch() {
        PostParam param = new PostParam();
        param.setParamSetting(new PostParam.ParamSetting(nodeCurrCommunitySettings));
        param.setService(service);
        param.setText(this.param.getText());

        getBaseActivity().showLoadingView();
        new PostRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                getBaseActivity().hideLoadingView();
                // Replaces the posts with the response's notes array and rebinds the whole strip.
                nodeItems = response.nodeData.get("notes");
                setPosts();
            }
        });
    }

    /**
     * The community toggles are built before the posts are shown, so nodeCurrCommunitySettings is
     * set before any post click or fetch can read it.
     */
    public void setData(CityParam cityParam, JsonNode nodeItems) {
        this.param = cityParam;
        service = cityParam.getService();
        this.nodeItems = nodeItems;
        txtCityName.setText(service.getRegionName() + " ");

        setCommunitySettings();
        setPosts();
    }

    public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }
}
