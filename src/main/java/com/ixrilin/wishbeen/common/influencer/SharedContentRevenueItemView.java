/*
 * A card that shows one shared content's revenue summary: an image, name, total points, date and
 * type, all read from a JSON node. setData loads the image through FrescoHelper and falls back to
 * a default image when imageUrl is missing. It routes the frame's click to the stored item-click
 * listener, fills the texts with defaults for missing keys, and keeps the node so a click handler
 * can read it back. The listener is looked up at click time, so it can be set before or after
 * setData.
 */
package com.ixrilin.wishbeen.common.influencer;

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

public class SharedContentRevenueItemView extends BaseView {
    public View layoutFrame;
    public SimpleDraweeView contentImage;
    public RobotoTextView title;
    public RobotoTextView point;
    public RobotoTextView date;
    public RobotoTextView type;
    /**
     * Holds the node from the latest setData call. The list header's click handler reads cType and
     * cId from it.
     */
    public JsonNode nodeSharedContentRevenue;

    /**
     * Read when the frame is clicked. While it is null, clicks do nothing.
     */
    public DefaultEventListener<SharedContentRevenueItemView> mOnItemClickListener;

    public SharedContentRevenueItemView(Context context) {
        super(context);

        init();
    }

    public SharedContentRevenueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_content_revenue, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layoutFrame = findViewById(R.id.layout_frame);

        contentImage = (SimpleDraweeView) findViewById(R.id.content_image);
        title = (RobotoTextView) findViewById(R.id.title);
        point = (RobotoTextView) findViewById(R.id.point);
        date = (RobotoTextView) findViewById(R.id.date);
        type = (RobotoTextView) findViewById(R.id.type);
    }

    public JsonNode getNodeSharedContentRevenue() {
        return nodeSharedContentRevenue;
    }

    public void setData(final JsonNode node) {
        String url;
        {
            JsonNode nContentImage = node.get("imageUrl");
            // When imageUrl is missing, the default "spot" image from Initializer is used as a
            // SIZE_LIST_SPOT thumbnail path.
            url = nContentImage != null ? nContentImage.asText() : WishBeenImagePath.makeThumbnailImagePath(Initializer.getInstance().defaultImages.get().get("spot"), WishBeenImagePath.SIZE_LIST_SPOT);
            FrescoHelper.displayImage(contentImage, url, false);
        }

        // Set again on every bind, so a recycled card replaces its earlier click listener.
        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onEvent(SharedContentRevenueItemView.this);
                }
            }
        });

        String nTitle;
        JsonNode tempTitle = node.get("contentName");
        nTitle = tempTitle != null ? tempTitle.asText() : "";

        String nPoint;
        JsonNode tempPoint = node.get("formattedTotalWbp");
        // Points get a " P" suffix, so "3.20" becomes "3.20 P". A missing key shows "0.00 P".
        nPoint = tempPoint != null ? tempPoint.asText() + " P" : "0.00 P";

        String nDate;
        JsonNode tempDate = node.get("date");
        nDate = tempDate != null ? tempDate.asText() : "";

        String nType;
        JsonNode tempType = node.get("type");
        nType = tempType != null ? tempType.asText() : "";

        title.setText(nTitle);
        point.setText(nPoint);
        date.setText(nDate);
        type.setText(nType);

        // Stored last, after the image and texts are set.
        nodeSharedContentRevenue = node;
    }

    public void setOnItemClickListener(DefaultEventListener<SharedContentRevenueItemView> listener) {
        mOnItemClickListener = listener;
    }
}
