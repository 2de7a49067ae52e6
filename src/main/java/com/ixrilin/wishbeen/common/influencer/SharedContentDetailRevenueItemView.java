/*
 * A list row that shows one day's revenue for a shared content: the date, total points, page-view
 * count and points, and campaign count and points. init inflates the layout and binds the six text
 * views, so it runs from both constructors before setData can be called. setData reads each field
 * from a JSON node, uses a default text when a key is absent, writes the six texts, and keeps the
 * node for getNodeSharedContentDetailRevenue.
 */
package com.ixrilin.wishbeen.common.influencer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class SharedContentDetailRevenueItemView extends BaseView {
    public RobotoTextView date;
    public RobotoTextView totalPoint;
    public RobotoTextView pageViewCount;
    public RobotoTextView pageViewPoint;
    public RobotoTextView campaignCount;
    public RobotoTextView campaignPoint;
    /**
     * Holds the node from the most recent setData call. It is null until setData runs.
     */
    public JsonNode nodeSharedContentDetailRevenue;

    public DefaultEventListener<SharedContentDetailRevenueItemView> mOnItemClickListener;

    public SharedContentDetailRevenueItemView(Context context) {
        super(context);

        init();
    }

    public SharedContentDetailRevenueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // With attachToRoot set to true, the layout's children become children of this view, which
        // is why the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_content_detail_revenue, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        date = (RobotoTextView) findViewById(R.id.date);
        totalPoint = (RobotoTextView) findViewById(R.id.total_point);
        pageViewCount = (RobotoTextView) findViewById(R.id.page_view_count);
        pageViewPoint = (RobotoTextView) findViewById(R.id.page_view_point);
        campaignCount = (RobotoTextView) findViewById(R.id.campaign_count);
        campaignPoint = (RobotoTextView) findViewById(R.id.campaign_point);
    }

    public JsonNode getNodeSharedContentDetailRevenue() {
        return nodeSharedContentDetailRevenue;
    }

    public void setData(final JsonNode node) {
        JsonNode nDate = node.get("date");
        // JsonNode.get returns null when the key is missing. In that case the date cell shows an
        // empty string.
        String date = nDate != null ? nDate.asText() : "";

        String totalPoint;
        JsonNode nTotalPoint = node.get("formattedTotalWbpOfDay");
        // Point values get a " P" suffix, so "12.50" becomes "12.50 P". A missing key shows "0.00
        // P".
        totalPoint = nTotalPoint != null ? nTotalPoint.asText() + " P" : "0.00 P";

        String pageViewCount;
        JsonNode nPageViewCount = node.get("formattedPvrCount");
        // Count values get a " view" suffix whatever the number, so "1" becomes "1 view" and a
        // missing key shows "0 view".
        pageViewCount = nPageViewCount != null ? nPageViewCount.asText() + " view" : "0 view";

        String pageViewPoint;
        JsonNode nPageViewPoint = node.get("formattedPvrWbp");
        pageViewPoint = nPageViewPoint != null ? nPageViewPoint.asText() + " P" : "0.00 P";

        String campaignCount;
        JsonNode nCampaignCount = node.get("formattedCpCount");
        campaignCount = nCampaignCount != null ? nCampaignCount.asText() + " view" : "0 view";

        String campaignPoint;
        JsonNode nCampaignPoint = node.get("formattedCpWbp");
        campaignPoint = nCampaignPoint != null ? nCampaignPoint.asText() + " P" : "0.00 P";

        this.date.setText(date);
        this.totalPoint.setText(totalPoint);
        this.pageViewCount.setText(pageViewCount);
        this.pageViewPoint.setText(pageViewPoint);
        this.campaignCount.setText(campaignCount);
        this.campaignPoint.setText(campaignPoint);

        // The node is stored only after all six texts are set, so a node that throws while being
        // read is never kept.
        nodeSharedContentDetailRevenue = node;
    }

    public void setOnItemClickListener(DefaultEventListener<SharedContentDetailRevenueItemView> listener) {
        mOnItemClickListener = listener;
    }
}
