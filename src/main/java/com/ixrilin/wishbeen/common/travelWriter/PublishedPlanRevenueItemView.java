/*
 * Renders one published plan's revenue summary: a thumbnail, title, points, view count, publish
 * state and first-publish date. It reports taps on the row frame to a single listener. init
 * inflates the layout and finds the child views, and setData fills them from a JSON node and keeps
 * that node so click handlers can read it back through getNodePublishedPlanRevenue.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class PublishedPlanRevenueItemView extends BaseView {
    
    public SimpleDraweeView planImage;
    
    public View layoutFrame;
    public RobotoTextView title;
    public RobotoTextView point;
    public RobotoTextView viewCount;
    public RobotoTextView state;
    public RobotoTextView date;
    
    public JsonNode nodePublishedPlanRevenue;
    
    public void setData(JsonNode nodePublishedPlanRevenue) {
        
        // Jackson's get returns null for a missing field, so a plan without planImg falls back to
        // the app's default plan image.
        JsonNode thumbnail = nodePublishedPlanRevenue.get("planImg");
        if (thumbnail == null)
            thumbnail = Initializer.getInstance().defaultImages.get().get("plan");
    
        String contentImageUrl = WishBeenImagePath.makeThumbnailImagePath(thumbnail, WishBeenImagePath.SIZE_LIST_SPOT);
    
    
        // set plan image
        FrescoHelper.displayImage(planImage, contentImageUrl, false);
        // The handler reads mOnItemClickListener when the tap happens, not when the handler is
        // set. A listener attached after setData, as both list adapters do, still receives the
        // click.
        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onEvent(PublishedPlanRevenueItemView.this);
            }
        });
    
        
        String contentTitle = nodePublishedPlanRevenue.get("name") != null ? nodePublishedPlanRevenue.get("name").asText() : "";
        // Missing fields get fixed defaults, and present ones get a suffix. A formattedTotalWbp of
        // "12.50" shows as "12.50 P", and a missing formattedTotalPvrCount shows "0 view".
        String contentPoint= nodePublishedPlanRevenue.get("formattedTotalWbp") != null ? nodePublishedPlanRevenue.get("formattedTotalWbp").asText() + " P" : "0.00 P";
        
        String contentViewCount= nodePublishedPlanRevenue.get("formattedTotalPvrCount") != null ? nodePublishedPlanRevenue.get("formattedTotalPvrCount").asText() + " view" : "0 view";
        String contentState = nodePublishedPlanRevenue.get("formattedStatePublishForPVR") != null ? nodePublishedPlanRevenue.get("formattedStatePublishForPVR").asText() : "";
        String contentDate = nodePublishedPlanRevenue.get("formattedFirstPublishDateForPVR") != null ? nodePublishedPlanRevenue.get("formattedFirstPublishDateForPVR").asText() : "";
        
        title.setText(contentTitle);
        point.setText(contentPoint);
        viewCount.setText(contentViewCount);
        date.setText(contentDate);
        state.setText(contentState);
        
        // Stored last, so getNodePublishedPlanRevenue returns null until the first setData
        // completes.
        this.nodePublishedPlanRevenue = nodePublishedPlanRevenue;
    }
    
    public JsonNode getNodePublishedPlanRevenue() {
        return nodePublishedPlanRevenue;
    }
    
    public DefaultEventListener<PublishedPlanRevenueItemView> mOnItemClickListener;
    
    public PublishedPlanRevenueItemView(Context context) {
        super(context);
        init();
    }
    
    public PublishedPlanRevenueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_published_plan_revenue, this, true);
        // Full width with wrapped height, so each row spans the list.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    
        layoutFrame = findViewById(R.id.layout_frame);
        planImage = (SimpleDraweeView) findViewById(R.id.plan_image);
        title = (RobotoTextView) findViewById(R.id.title);
        point = (RobotoTextView) findViewById(R.id.point);
        state = (RobotoTextView) findViewById(R.id.state);
        date = (RobotoTextView) findViewById(R.id.date);
        viewCount = (RobotoTextView) findViewById(R.id.view_count);
        
    }
    
    public void setOnItemClickListener(DefaultEventListener<PublishedPlanRevenueItemView> itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }
}
