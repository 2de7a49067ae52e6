/*
 * One row of a plan's revenue list, showing a date, a view count and points taken from a JSON
 * node. setData fills three text views from the node, puts defaults in place of missing fields,
 * and keeps the node for getNodePublishedPlanDetailRevenue. The row can also store a click
 * listener.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class PublishedPlanDetailRevenueItemView extends BaseView {

    public DefaultEventListener<PublishedPlanDetailRevenueItemView> mOnItemClickListener;
    public JsonNode nodePublishedPlanDetailRevenue;
    public RobotoTextView date, viewCount, point;

    public PublishedPlanDetailRevenueItemView(Context context) {
        super(context);
        init();
    }

    public PublishedPlanDetailRevenueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_published_plan_detail_revenue, this, true);
        // The row sets its own full-width, content-height params, so callers adding it need not
        // supply any.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        date = (RobotoTextView)findViewById(R.id.date);
        viewCount = (RobotoTextView)findViewById(R.id.view_count);
        point = (RobotoTextView)findViewById(R.id.point);
    }

    public JsonNode getNodePublishedPlanDetailRevenue(){
        return nodePublishedPlanDetailRevenue;
    }

    public void setData(JsonNode p){
        String dateStr = "";
        String viewCountStr = "";
        String pointStr = "";

        // Absent fields fall back: date to "", count to "0 view", points to "0.00 P";
        // formattedCount "1,204" and formattedWbp "3.50" give "1,204 view" and "3.50 P".
        if(p.get("date") != null ) dateStr = p.get("date").asText();
        if(p.get("formattedCount") != null ) viewCountStr = p.get("formattedCount").asText()+" view";
        else viewCountStr = "0 view";
        if(p.get("formattedWbp") != null ) pointStr = p.get("formattedWbp").asText()+" P";
        else pointStr = "0.00 P";

        date.setText(dateStr);
        viewCount.setText(viewCountStr);
        point.setText(pointStr);

        // The node is stored only after all three texts are set.
        this.nodePublishedPlanDetailRevenue = p;
    }

    public void setOnItemClickListener(DefaultEventListener<PublishedPlanDetailRevenueItemView> onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }
}
