/*
 * Shows a grid of curated items for one curation tag of a city, with the tag name as the header.
 * setData stores the param, service and tag, then fills the grid through setCurations. fetch
 * requests the curation list for the current tag id and the param's text, then refills the grid
 * from the response's specialTips. Tapping an item runs its link URL through WishBeenUtils and
 * logs an event. The "more" area passes the tag id to onMoreClickListener.recommend.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.horizontal.CurationItemView;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.recommend.RecommendParam;
import com.ixrilin.wishbeen.common.requester.core.CurationRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.FitGridLayout;

public class CityRecommendView extends BaseView {

    public int columnCount;

    public CityParam param;
    public JsonNode nodeCurrCurationTag;
    public CityView.OnMoreClickListener onMoreClickListener;
    public WishBeenServiceHelper.Service service;

    public TextView txtCityName;

    public CityRecommendView(Context context) {
        super(context);
        init();
    }

    public CityRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_city_curation, this);
        // Four grid columns on tablets, two otherwise.
        columnCount = Utils.isTablet(getContext()) ? 4 : 2;

        txtCityName = (TextView) findViewById(R.id.txt_cityName);
        findViewById(R.id.layout_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current tag's _id, so setData must have set nodeCurrCurationTag before
                // this tap.
                onMoreClickListener.recommend(nodeCurrCurationTag.get("_id").asText());
            }
        });
    }

    /**
     * An empty list hides the whole grid and returns, leaving its old children untouched but out
     * of sight.
     */
    private void setCurations(JsonNode nodeItems) {
        FitGridLayout layoutCurations = (FitGridLayout) findViewById(R.id.layout_curations);
        if (nodeItems.size() == 0) {
            layoutCurations.setVisibility(View.GONE);
            return;
        }
        layoutCurations.setVisibility(View.VISIBLE);
        layoutCurations.setColumnCount(columnCount);

        // Hides every existing cell; the loop below makes visible only as many as there are items.
        // With 6 old cells and 4 items, cells 0 to 3 are refilled and cells 4 and 5 stay GONE.
        for (int i = 0; i < layoutCurations.getChildCount(); i++) layoutCurations.getChildAt(i).setVisibility(View.GONE);

        for (int i = 0; i < nodeItems.size(); i++) {
            JsonNode nodeCuration = nodeItems.get(i);
            CurationItemView itemView = (CurationItemView) layoutCurations.getChildAt(i);
            if (itemView == null) {
                itemView
                        = new CurationItemView(getContext());
                layoutCurations.addView(itemView);
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setData(nodeCuration);
            itemView.setTag(nodeCuration);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the item's own node, so each click handler reads its own
                    // linkUrl without capturing the loop index.
                    JsonNode node = (JsonNode) v.getTag();
                    String strLinkUrl = node.get("linkUrl").asText();
                    WishBeenUtils.doActionByUrl(getContext(), strLinkUrl);

                    // The event is logged with the region name, the current tag's name and the
                    // opened URL.
                    sendEvent(service.getRegionNameForEvent(),
                            nodeCurrCurationTag.get("name").asText(),
                            strLinkUrl);
                }
            });
        }
    }

    /**
     * Builds the request from the current tag id, the service and the stored param's text, so
     * setData must have run first.
     */
    private void fetch() {
        RecommendParam param = new RecommendParam();
        param.setCurationTagId(nodeCurrCurationTag.get("_id").asText());
        param.setService(service);
        param.setText(this.param.getText());

        getBaseActivity().showLoadingView();
        new CurationRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                getBaseActivity().hideLoadingView();
                // Feeds the response's specialTips array straight into the grid; the loading view
                // is hidden only on success.
                setCurations(response.nodeData.get("specialTips"));
            }
        });
    }

    /**
     * The header text comes from the passed tag, and the tag field is assigned before
     * setCurations, so click handlers created there read the new tag.
     */
    public void setData(CityParam cityParam, JsonNode nodeCurrCurationTag, JsonNode nodeItems) {
        this.param = cityParam;
        service = cityParam.getService();

        txtCityName.setText(nodeCurrCurationTag.get("name").asText());
        this.nodeCurrCurationTag = nodeCurrCurationTag;

        setCurations(nodeItems);
    }

    public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }
}
