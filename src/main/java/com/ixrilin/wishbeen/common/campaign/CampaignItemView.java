/*
 * A list card that shows one campaign JSON node as an image, a title and a revenue text, and
 * reports taps on its frame to a registered listener. Both constructors call init, which inflates
 * the layout and looks up the child views. setData must run after init because it writes into
 * those views. setData also stores the node, which getDescriptionPostId and getNodeCampaign later
 * read.
 */
package com.ixrilin.wishbeen.common.campaign;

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

public class CampaignItemView extends BaseView {

    public RobotoTextView txtTitle;
    public RobotoTextView txtShareButton;
    public SimpleDraweeView contentImage;

    public JsonNode nodeCampaign;

    public View layoutFrame;

    public DefaultEventListener<CampaignItemView> mOnItemClickListener;

    private void init() {
        // attachToRoot is true, so the layout's children are added into this view itself, and
        // findViewById on this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_campaign_item, this, true);
        // The card spans the full width of its parent and is only as tall as its content.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layoutFrame = findViewById(R.id.layout_frame);
        contentImage = (SimpleDraweeView) findViewById(R.id.content_image);
        txtTitle = (RobotoTextView) findViewById(R.id.title);
        txtShareButton = (RobotoTextView) findViewById(R.id.share_button_text);
    }

    /**
     * Throws NullPointerException if called before setData, because nodeCampaign stays null until
     * then. Returns null when the node has no postIdForDesc key.
     */
    public String getDescriptionPostId() {
        JsonNode idNode = this.nodeCampaign.get("postIdForDesc");
        if (idNode != null) return idNode.asText();
        else return null;
    }

    public JsonNode getNodeCampaign() {
        return nodeCampaign;
    }

    /**
     * If the node has no content object, or content has no imageUrl key, the card falls back to a
     * thumbnail of the default spot image.
     */
    public void setData(JsonNode nodeCampaign) {
        JsonNode contentNode = nodeCampaign.get("content");
        String imageFullPath = null;
        if (contentNode != null && contentNode.get("imageUrl") != null) {
            imageFullPath = contentNode.get("imageUrl").asText();
        } else {
            // fall back to the default spot image
            imageFullPath = WishBeenImagePath.makeThumbnailImagePath(Initializer.getInstance().defaultImages.get().get("spot"), WishBeenImagePath.SIZE_LIST_SPOT);
        }

        FrescoHelper.displayImage(contentImage, imageFullPath, false);
        // The listener field is read at click time, so a listener set after setData still receives
        // the tap, as in the adapter's bind order.
        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onEvent(CampaignItemView.this);
            }
        });

        // Missing fields become empty strings, so a recycled card never keeps the previous
        // campaign's text.
        String title = "";
        if (nodeCampaign.get("title") != null) {
            title = nodeCampaign.get("title").asText();
        }

        String shareButtonString = "";
        if (nodeCampaign.get("revenueDesc") != null) {
            shareButtonString = nodeCampaign.get("revenueDesc").asText();
        }

        // Stored only after the image and listener are set up. From here getDescriptionPostId
        // reads this node.
        this.nodeCampaign = nodeCampaign;
        this.txtTitle.setText(title);
        this.txtShareButton.setText(shareButtonString);
    }

    public void setOnItemClickListener(DefaultEventListener<CampaignItemView> listener) {
        mOnItemClickListener = listener;
    }

    public CampaignItemView(Context context) {
        super(context);
        init();
    }

    public CampaignItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
